/*
 * Second-level category with only an id and a name, and no child list.
 */
package cn.dorrivex.wst.dao;

/**
 * 商品分类
 * 用来建立数据记录商品的两级分类
 */
public class LevelTwoCategory {
    public long levelTwoCategoryId;
    public String levelTwoCategoryName;

}
