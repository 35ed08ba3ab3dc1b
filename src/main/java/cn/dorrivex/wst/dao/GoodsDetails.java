/*
 * Serializable product detail record carrying prices, optional tiered SeriesPrices, stock, text
 * sections, images, rating totals and the owning shop; OverseasGoodsDetails extends it.
 */
package cn.dorrivex.wst.dao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品明细
 */
public class GoodsDetails implements Serializable {
    public String GoodsName;
    public double Price;
    public double LastestPrice;
    /**
     * Tier list for stepped pricing; read it together with IsSeries, which tells whether the
     * product uses tiers.
     */
    public ArrayList<SeriesPrice> SeriesPrices;
    public long StockNumber;
    public String Introduction;
    public String Specifications;
    public String ServicePromise;
    public long CollectionVolume;
    public String PackingList;
    public String RightDeclaration;
    public String ServiceSupport;
    public ArrayList<String> DetailsImages;
    //商品总评价数
    public long TotalEvaluateVolume;
    //商品评价得分
    public float TotalEvaluateNumber;
    // 商品页面链接
    public String GoodsUrl;
    // 是否阶梯商品
    public boolean IsSeries;
    public String ShopName;
    public String ShopLogo;
    public long ShopId;
    //----------------详情汇总------------------

    public ArrayList<String> OverviewImages;
    public boolean IsSupportPostPay;
}
