/*
 * Serializable line item inside an order, held in CustomerOrder.Goods, with price, quantity,
 * return-application status and stock.
 */
package cn.dorrivex.wst.dao;

import java.io.Serializable;

public class OrderGoods implements Serializable
{
    public String GoodsName;
    public String Image;
    public double Price;
    public String Url;
    public long Id;
    public long GoodsNumber;
    //1：已申请
    //2：申请成功
    //3：申请失败
    public int Status;
    //    true 允许申请。*商品状态为97时返回
    public boolean CanApply;
    //库存数量
    public long StockNumber;

}
