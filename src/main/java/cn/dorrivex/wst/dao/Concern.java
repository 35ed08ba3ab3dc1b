/*
 * Followed entry; Id and ConcernId are boxed Long, so either may be null.
 */
package cn.dorrivex.wst.dao;

public class Concern
{
    public Long Id;
    public String Name;
    public String Description;
    public String Image;
    public boolean isSelect;
    //好友店铺Id
    public Long ConcernId;
}
