package cn.dorrivex.wst.dao;

/**
 * Status 0 means delisted, which is also its value when never set.
 */
public class OverviewGoods
{
    //    商品名称
    public String GoodsName;
    //    (* 调用商品详情接口时返回)
//    单笔金额合并参考三个字段进行统计
    public double Price;

    //    (* 调用商品详情接口时返回)
    public double LastestPrice;
    //    (* 调用商品详情接口时返回)
    public long StockNumber;
    //    (* 调用商品详情接口时返回)
    //    商品的状态:
    //0为已下架
    //1为待上架
    //2为审核中
    //3为已上架
    public int Status;
}
