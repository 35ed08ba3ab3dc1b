/*
 * Serializable record of an ordered item to review, with GoodsId and Id held as strings rather
 * than numbers.
 */
package cn.dorrivex.wst.dao;

import java.io.Serializable;

/**
 * 需要评论的物品信息
 */
public class OrdersComment implements Serializable
{

    public String GoodsName;
    public String GoodsId;
    public String Image;
    public String CreateTime;
    public String Id;
    //0：待评论
    //1：已评论
    //2：已追评
    public int Status;
    //    (*仅Status为1,2时有效)
    //    需要评论的物品图片
    public String Url;
}
