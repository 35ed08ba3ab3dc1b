package cn.dorrivex.wst.dao;

/**
 * WSB使用记录
 */
public class WSBRecords
{
    //余额
    public double Balance;
    //获得WSB
    public double GainWSB;
    //扣除WSB
    public double ConsumeWSB;
    //发生时间
    public String HappenTime;
    //备注说明
    public String Remarks;
}
