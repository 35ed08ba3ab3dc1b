/*
 * Holds the DELETE statements that clear cached rows from the local tables built by the statements
 * in Create. A statement with a WHERE clause removes only the rows for one key, such as one goods
 * item's details or one catalogue's goods. A statement without one empties the whole table, as the
 * account, address, order and cart statements do. Placeholders are positional, so arguments must
 * be bound in the order they appear.
 */
package cn.dorrivex.wst.constant;

/**
 * Argument order differs between related statements: IMAGES takes goodsId then type, and
 * GOODS_EVALUATE takes goodsId then evaluateType, but GOODS_EVALUATE_TOTAL takes evaluateType
 * first and goodsId second. NEARBY filters on isMarket while Create declares IsMarket, and since
 * SQL column names are not case-sensitive it still matches that column. GLOBAL_GOODS clears every
 * global goods row with no key, while GOODS clears one catalogue at a time.
 */
public class Delete {

	/**
	 * 删除关注的对象
	 */
	public static final String CONCERN = "DELETE FROM Concern WHERE Type = ?"; 

	/**
	 * 删除模块中的商品
	 */
	public static final String MODULE_GOODS = "DELETE FROM ModuleGoods WHERE Title = ?";
	
	/**
	 * 删除模块
	 */
	public static final String MODULE = "DELETE FROM Module WHERE Type = ?";
	
	/**
	 * 删除Banner
	 */
	public static final String BANNER = "DELETE FROM Banner WHERE Type = ?";
	
	/**
	 * 删除附近店铺
	 */
	public static final String NEARBY = "DELETE FROM Nearby WHERE isMarket = ?";

	/**
	 * 删除全球购商品分类
	 */
	public static final String CATALOGUES = "DELETE FROM Catalogues WHERE ParentId = ?";

	/**
	 * 删除属性筛选条件
	 */
	public static final String FILTER = "DELETE FROM Filter WHERE catalogueId = ?";

	/**
	 * 删除筛选条件属性值
	 */
	public static final String FILTER_ENUM = "DELETE FROM FilterEnum WHERE EnumName = ?";

	/**
	 * 删除全球购商品
	 */
	public static final String GLOBAL_GOODS = "DELETE FROM GlobalGoods";

	/**
	 * 删除商品
	 */
	public static final String GOODS = "DELETE FROM Goods WHERE catalogueId = ?";
	
	/**
	 * 删除商品详情
	 */
	public static final String GOODS_DETAILS = "DELETE FROM GoodsDetails WHERE goodsId = ?";
	
	/**
	 * 删除商品的图片
	 */
	public static final String IMAGES = "DELETE FROM Images WHERE goodsId = ? AND type = ?";
	
	/**
	 * 删除商品套餐
	 */
	public static final String GROUPS = "DELETE FROM Groups WHERE goodsId = ?";
	
	/**
	 * 删除商品套餐内容
	 */
	public static final String GROUP_ITEMS = "DELETE FROM GroupItems WHERE goodsId = ?";
	
	/**
	 * 删除多件价格
	 */
	public static final String SERIES_PRICE = "DELETE FROM SeriesPrice WHERE goodsId = ?";
	
	/**
	 * 删除店铺信息
	 */
	public static final String SHOP_DETAIL = "DELETE FROM ShopDetail WHERE ShopId = ?";

	/**
	 * 删除市场
	 */
	public static final String MARKET = "DELETE FROM Market";

	/**
	 * 删除市场信息
	 */
	public static final String MARKET_DETAILS = "DELETE FROM MarketDetails WHERE marketId = ?";

	/**
	 * 删除店铺
	 */
	public static final String SHOP = "DELETE FROM Shop";

	/**
	 * 删除购物车
	 */
	public static final String SHOPPING_CART = "DELETE FROM ShoppingCart";

	/**
	 * 删除商品评论
	 */
	public static final String GOODS_EVALUATE = "DELETE FROM GoodsEvaluate WHERE goodsId = ? AND evaluateType = ?";

	/**
	 * 删除商品评论汇总
	 */
	public static final String GOODS_EVALUATE_TOTAL = "DELETE FROM GoodsEvaluateTotal WHERE evaluateType = ? AND goodsId = ?;";

	/**
	 * 删除账号
	 */
	public static final String ACCOUNT = "DELETE FROM Account";
	/**
	 * 删除收货地址
	 */
	public static final String ADDRESS = "DELETE FROM Address";
	/**
	 * 删除订单
	 */
	public static final String ORDER = "DELETE FROM Orders";
	/**
	 * 删除订单评论
	 */
	public static final String ORDERS_COMMENT = "DELETE FROM OrdersComment";
	/**
	 * 删除投诉记录
	 */
	public static final String COMPLAINT_RECORD = "DELETE FROM ComplaintRecord";
	/**
	 * 删除建议记录
	 */
	public static final String RECOMMEND_RECORD = "DELETE FROM RecommendRecord";
	/**
	 * 删除积分
	 */
	public static final String INTEGRAL = "DELETE FROM Integral";
	/**
	 * 删除微市币记录
	 */
	public static final String WSB_RECORDS = "DELETE FROM WSBRecords";
	/**
	 * 删除消费记录
	 */
	public static final String RECORDS_CONSUMPTION = "DELETE FROM RecordsConsumption";
	/**
	 * 删除服务中的商品记录
	 */
	public static final String SERVICE_GOODS = "DELETE FROM ServiceGoods WHERE OrderId = ? AND ServiceType = ?";
	/**
	 * 删除订单中的商品记录
	 */
	public static final String ORDER_GOODS = "DELETE FROM OrderGoods";
	/**
	 * 删除电子钱包获取消费
	 */
	public static final String ELECTRONIS_PURSE = "DELETE FROM ElectronisPurse";
	
	/**
	 * 删除换货记录
	 */
	public static final String EXCHANGE_RECORD = "DELETE FROM ExchangeRecord";
	
	/**
	 * 删除退货记录
	 */
	public static final String RETURN_RECORD = "DELETE FROM ReturnRecord";
	
	/**
	 * 删除指定服务类型的服务订单
	 */
	public static final String SERVICE_ORDER = "DELETE FROM ServiceOrder WHERE ServiceType = ?";
}
