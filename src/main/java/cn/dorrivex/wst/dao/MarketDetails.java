/*
 * Market detail page data: address, business scope, exhibition picture, follow count, banner,
 * name, introduction and map coordinates.
 */
package cn.dorrivex.wst.dao;

/**
 * 市场详情
 */
public class MarketDetails
{
    public String Address;

    public String BusinessScope;
    public String PicExhibition;
    public long ConcernNumber;
    //市场招牌
    public String Banner;
    public String MarketName;
    //市场介绍
    public String Introduction;
    public double Longitude;
    public double Latitude;
}
