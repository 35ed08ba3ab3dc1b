package cn.dorrivex.wst.dao;

//推荐记录
public class RecommendRecord
{
    //0：申请
    //1：成功
    //2：失败
    public int Status;
    /**
     * Like ComplaintRecord but without HandleResult; an unset Status reads as 0.
     */
    public String SuggestionType;
    public String CreateTime;
    //订单号
    public long OrderId;
    public String Detail;
    public long Id;
}
