/*
 * Holds a user account's avatar, follow and order counts, id, name and user type.
 */
package cn.dorrivex.wst.dao;

public class Account {
    public String Avatar;
    public long ConcernNumber;
    public long OrderNumber;
    public String UserId;
    public String UserName;
    //1：个人用户
    // 2：企业
    public int UserType;
}
