package cn.dorrivex.wst.dao;

/**
 * 因为可能存在的商品进行分类商品分组归属
 */
public class GroupItems
{

    //     IsSeries 为 true 时值为（000,000,000），否则为（000,000）
    public String GroupValue;
    //子商品号，商品组号不作为下单的参数
    public long SubGoodsId;
    //     IsSeries 为 true 时值为（含税价,不含税价,技术服务费）
    //     否则为（含税价,不含税价）
    public String SubGroupValue;
    //      显示库存
    public long StockNumber;


}
