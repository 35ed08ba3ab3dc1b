/*
 * Top-level category holding its id, name and a list of LevelTwoCategory children.
 */
package cn.dorrivex.wst.dao;

import java.util.ArrayList;

/**
 * 商品分类
 * 用来建立数据记录商品的三级分类
 */
public class LevelOneCategory {

    public long levelOneCategoryId;
    public String levelOneCategoryName;
    public ArrayList<LevelTwoCategory> levelTwoCategorys;

    /**
     * Both constructors leave levelTwoCategorys null until a list is assigned.
     */
    public LevelOneCategory() {
    }

    public LevelOneCategory(long levelOneCategoryId, String levelOneCategoryName) {
        this.levelOneCategoryId = levelOneCategoryId;
        this.levelOneCategoryName = levelOneCategoryName;
    }
}
