/*
 * One spending record with time, amount, remarks and the order number as text.
 */
package cn.dorrivex.wst.dao;

public class RecordsConsumption
{
    //    (String)消耗时间
    public String ConsumptionTime;
    //    (double)消耗金额
    public double Amount;
    //    (String)备注说明
    public String Remarks;
    //订单号
    public String OrderId;
}
