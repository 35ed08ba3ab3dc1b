/*
 * Overseas product detail that extends GoodsDetails with tax, dispatch, country and grouping data
 * for ordering.
 */
package cn.dorrivex.wst.dao;

import java.util.ArrayList;

/**
 * 海购商品明细
 */
public class OverseasGoodsDetails extends GoodsDetails
{
    //   (int)申请状态,0未申请,1已申请,2申请被拒绝退货
    public int Status;
    //(int)单个补贴金额
    public int Freight;
    //总销量
    public long TotalSalesVolume;
    //    关税
    public double SingleGoodsTax;

    //税率
    public double TaxRate;
    //税率说明
    public String TaxRateComments;
    //国家
    public String Country;
    //发货时效
    public String DispatchTime;
    //发货地点
    public String DispatchPlace;
    public String BuyHint;
    //国家小旗显示url(无为空)
    public String CountryFlagUrl;
    public Groups Groups;
    /**
     * Redeclares RightDeclaration, hiding the inherited field; code reading through a GoodsDetails
     * reference sees the other one.
     */
    public String RightDeclaration;
    public ArrayList<SeriesPrice> SeriesPrice;
}
