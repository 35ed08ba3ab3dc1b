/*
 * Titled module of a given TypeId holding its ModuleGoods list.
 */
package cn.dorrivex.wst.dao;

import java.util.ArrayList;

/**
 * 模块及其商品
 */
public class Module
{
    public ArrayList<ModuleGoods> Goods;
    public String Title;
    public int TypeId;
}
