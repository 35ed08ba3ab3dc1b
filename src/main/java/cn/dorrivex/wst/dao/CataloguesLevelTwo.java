/*
 * Second-level menu entry holding its name and its LevelThree children.
 */
package cn.dorrivex.wst.dao;

import java.util.ArrayList;

/**
 * 二级菜单
 */
public class CataloguesLevelTwo
{
    public String levelTwoName;
    public ArrayList<LevelThree> levelThrees;
}
