package cn.dorrivex.wst.dao;

import java.util.ArrayList;

/**
 * Items is null until assigned, so an absent list differs from an empty one.
 */
public class Groups
{
    /***
     * 下单时需要原样回传的商品分组信息
     */
    public String GroupName;
    //     IsSeries 为 true 时值为（000,000,000），否则为（000,000）
    public ArrayList<String> Items;

    //下列仅供页面展示使用的信息
    //      IsSeries 为 true 时值为（含税价,不含税价,技术服务费）
    public String SubGroupName;
}
