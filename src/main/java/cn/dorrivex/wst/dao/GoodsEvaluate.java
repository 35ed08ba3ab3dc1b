/*
 * One product review with score, text, image, reviewer, time, follow-up review, and user and shop
 * ids.
 */
package cn.dorrivex.wst.dao;

/**
 * 商品评价
 */
public class GoodsEvaluate
{
    public int EvaluateScore;
    public String Comments;
    public String Image;
    public String NickeyName;
    public String EvaluateTime;
    public String AddEvaluateDatails;
    public String AddEvaluateTime;
    public long UserId;
    public long ShopId;
}
