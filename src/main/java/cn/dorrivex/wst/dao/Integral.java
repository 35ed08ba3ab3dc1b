package cn.dorrivex.wst.dao;

/**
 * Gained and consumed points are held in separate fields, and no balance is kept here.
 */
public class Integral {
    //    (String)发生时间
    public String HappenTime;
    //    (int)积分来源,1为得到积分,其它值为消费积分,0代表所有
    //    0 全部
    //    1  积分返利
    //    2 积分兑换
    //    3 积分抵现
    //    4 下单赠送
    public long GainScore;
    //    (long)获得积分
    //    负数时有效积分使用2
    //    正数积分填3
    public long ConsumeScore;
    //    (long)消耗积分
    //    (String)备注说明
    public String Remarks;
}
