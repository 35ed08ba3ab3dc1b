/*
 * Shop summary; ConcernNumber is kept as a String here.
 */
package cn.dorrivex.wst.dao;

/**
 * 店铺的数据
 */
public class Shop
{
    public long Id;
    public String Name;
    public String Image;
    public String Desctiption;
    public String ConcernNumber;
    public String Address;
}
