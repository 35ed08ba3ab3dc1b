package cn.dorrivex.wst.dao;

/**
 * 电子钱包
 */
public class ElectronisPurse
{
    //    发生时间
    public String HappenTime;

    //    备注说明
    public String Remarks;
    //    收入
    public double Income;
    //    支出
    public double Outgo;
    //    账户余额
    public double Balance;
}
