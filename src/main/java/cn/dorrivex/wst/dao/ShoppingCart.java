/*
 * One shopping cart row holding a product's prices, stock, freight, tax and quantity, plus flags
 * for series, post-pay, overseas, deletion and selection.
 */
package cn.dorrivex.wst.dao;

public class ShoppingCart {
    public long Id;
    public String shopName;
    /**
     * Pairs with the SeriesPrice field below, which holds one tier of a stepped-price product.
     */
    public boolean IsSeries;
    public boolean IsSupportPostPay;
    public boolean isDelete;

    //    (long)商品库存
    public long StockNumber;
    //    (double)商品最后售价
    public double LastestPrice;

    public double Freight;
    //关税
    public double SingleGoodsTax;
    //   商品编号
    public long GoodsCartId;
    //    (String)组名
    public String GroupId;
    //    (String)商品图片地址
    public String OverviewImage;
    //    (String)商品名称
    public String GoodsName;
    //    (double) 存在商品时：商品的原售价
    public double Price;
    //    (long) 存在商品时：商品数量
    public long GoodsNumber;
    //属于哪种商品，两种商品显示不同背景色
    public boolean isOverseas;
    public boolean Selected;
    //阶梯商品的单个子项
    public SeriesPrice SeriesPrice;

}
