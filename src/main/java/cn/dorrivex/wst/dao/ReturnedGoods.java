package cn.dorrivex.wst.dao;

/**
 * 退货商品信息
 */
public class ReturnedGoods {
    //退货单Id
    public long Id;
    //订单Id
    public long OrderId;
    //订单状态 参考OrdersMsg.Status (int)订单状态,有以下属性(待付款)10,11 (待审核)90,91 (待发货)92,93 (已发货)94,(已签收)95,96,(退款中)97,(交易成功)98,99
    //退单状态 1：已申请 2：申请成功 3：申请失败
    //OrderStatus
    //1:商品对应的品类是否允许退货，正常商品有失效时间。小于0，则允许退货
    //2:如果是补寄买赠商品，他不可以进行退货
    // 3:退货是可以多次申请
    //4:可以直接退为现金退款
    public int OrderStatus;
    //商品名称
    public String GoodsName;
    /**
     * There are two status fields: OrderStatus uses the order codes and Status the return request
     * codes. An unset Status reads as 0, pending review.
     */
    public String Image;
    //退货商品url
    public String Url;
    //申请时间
    public String ApplyTime;
    //请求商品状态:(int) 0：待审核 1：待收货 2：待退款 3：完成退款 4.订单被拒绝 5.退单被拒绝
    public int Status;
    //    (bool)是否已经收货
    public boolean HadReceived;
    //  是否二次商品
    public boolean IsSecond;

    //创建时间
    public String CreateTime;

    //退货地址
    public String Address;
    //备注
    public String Comments;
    public String HandleResult;

    @Override
    public String toString() {
        // Prints every field with the strings quoted, and a null string prints as 'null'.
        return "ReturnedGoods{" +
                "Id=" + Id +
                ", OrderId=" + OrderId +
                ", OrderStatus=" + OrderStatus +
                ", GoodsName='" + GoodsName + '\'' +
                ", Image='" + Image + '\'' +
                ", Url='" + Url + '\'' +
                ", ApplyTime='" + ApplyTime + '\'' +
                ", Status=" + Status +
                ", HadReceived=" + HadReceived +
                ", IsSecond=" + IsSecond +
                ", CreateTime='" + CreateTime + '\'' +
                ", Address='" + Address + '\'' +
                ", Comments='" + Comments + '\'' +
                ", HandleResult='" + HandleResult + '\'' +
                '}';
    }
}
