/*
 * Product summary with float prices, sales and collection counts, its market, a link and the sale
 * start time.
 */
package cn.dorrivex.wst.dao;

/**
 * 商品信息
 */
public class Goods {
    public long Id;
    public String GoodsName;
    public String Image;
    public float Price;
    public float DiscountPrice;
    public int SalesVolume;
    public int CollectionVolume;
    public int MarketId;
    public String MarketName;
    public String Url;
    public String PutOnSaleTime;
}
