package cn.dorrivex.wst.dao;

/**
 * 店铺详细信息
 */
public class ShopDetail
{
    //店铺名称
    public String ShopName;
    //地址
    public String Address;
    //联系方式
    public String Mobile;
    //网址(链接的地址)
    public String Url;
    //banner图地址
    public String BannerImage;
    //BannerUrl
    public String BannerUrl;
    //(long)关注数
    public long CollectionQuantity;
    //店标
    public String Logo;
    //            简介
    public String BriefIntroduction;
}
