/*
 * Product item shown inside a Module, with description, id, image, name and price.
 */
package cn.dorrivex.wst.dao;

/**
 * 当前页面的商品属性
 */
public class ModuleGoods
{
    public String Description;
    public long Id;
    public String Image;
    public String Name;
    //    单位：元
    public double Price;
}
