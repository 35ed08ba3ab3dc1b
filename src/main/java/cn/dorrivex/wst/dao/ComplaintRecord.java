package cn.dorrivex.wst.dao;

/**
 * 投诉建议记录
 */
public class ComplaintRecord
{
    /**
     * An unset Status reads as 0, the applied state, so unset and applied look alike.
     */
    public String ComplainType;
    public String CreateTime;
    public String Detail;
    //处理结果
    public String HandleResult;
    public long Id;
    //订单号
    public long OrderId;
    //0：申请 1：成功 2：失败
    public int Status;
}
