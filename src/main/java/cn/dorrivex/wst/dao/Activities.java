/*
 * Plain data holder for one activity page entry: title, two descriptions, image, and the market,
 * shop and link it points to.
 */
package cn.dorrivex.wst.dao;

/**
 * 活动页面具体数据
 */

public class Activities
{
    public String Title;
    public String Description1;
    public String Description2;
    public String Image;
    public long MarketId;
    public String MarketName;
    public String MarketUrl;
    public long ShopId;
    public String ShopName;
    public String ShopUrl;
    public String Url;
    public int ModuleId;
}
