package cn.dorrivex.wst.dao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单状态
 */
public class CustomerOrder implements Serializable
{
    //业务状态：
    //当前最新的操作日志状态码
    //104
    //订单已取消/已拒收
    //103
    //客户申请第二次退货
    //102
    //售后服务/客户第一次申请退货
    //101
    //整个服务流程完结/客户评论处理完成
    //100
    //客户发表评论
    //99
    //订单完成
    //98
    //申请评论
    //97
    //订单已签收
    //96
    //不允许申请退货，申请退货流程完结
    //95
    //允许申请退货
    //94
    //订单已发货
    //93
    //订单已评审通过
    //92
    //订单评审中
    //91
    //订单已确认
    //90
    //订单预下单（待用户确认订单）
    //11
    //订单已付款
    //10
    //支付方式改为货到付款
    //0
    //订单未付款

    public long Id;
    //订单总额
    public double TotalPrice;
    /**
     * The codes do not rise with progress: 104, cancelled or refused, is the highest, so compare
     * exact values.
     */
    public int Status;
    public String CreateTime;
    /**
     * Goods is null until assigned, so a missing list and an empty one need separate checks.
     */
    public ArrayList<OrderGoods> Goods;
    public double AllTotalPrice;
    public double TaxAmount;
    public double Freight;
    //自动确认时间
    //0 不自动，否则表示自动确认收货时间(T=x表示订单已完成)
    public String AutoConfirmTime;
    //(* 商品状态为 97 时返回)
    //是否要评论
    //0：否
    //1：是
    public int CanAutoConfirm;
    //市场编码
    public int MarketId;
    public String ReceiverName;

    public String type;
}
