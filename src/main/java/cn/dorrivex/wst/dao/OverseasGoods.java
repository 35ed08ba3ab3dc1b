/*
 * Overseas product list item; its id and price are held as strings.
 */
package cn.dorrivex.wst.dao;

/**
 * 海购商品
 */

public class OverseasGoods {
    public String imageUrl;
    public String goodsName;
    public String goodsId;
    public String goodsPrice;
    // true集货   false现货
    public boolean modelType;
}
