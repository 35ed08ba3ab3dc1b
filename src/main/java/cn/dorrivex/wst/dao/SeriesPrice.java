/*
 * Serializable price tier pairing a StartNumber to EndNumber quantity range with its Price.
 */
package cn.dorrivex.wst.dao;

import java.io.Serializable;

/**
 * 梯度价格
 */
public class SeriesPrice implements Serializable
{
    public long StartNumber;
    public long EndNumber;
    //如果存在梯度商品，此项目用来填写梯度价格中最小值
    public double Price;
}
