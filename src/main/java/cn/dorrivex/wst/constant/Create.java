/*
 * Holds the CREATE TABLE statements for the app's local cache of goods, shops, markets, cart,
 * account, orders and record data, with one string per table. Each statement uses IF NOT EXISTS,
 * so running it again leaves an existing table and its rows unchanged, and a changed column list
 * is not applied to a table that already exists. No table declares a primary key or unique
 * constraint, so inserting the same row twice stores two copies. Delete holds DELETE statements
 * for these tables. Keyword case and trailing semicolons vary between statements, and SQL ignores
 * keyword case.
 */
package cn.dorrivex.wst.constant;

/**
 * Column types mix TEXT, INTEGER, int, double, boolean and DateTime. Under SQLite's type affinity
 * rules, double gives REAL, int and INTEGER give INTEGER, and boolean and DateTime give NUMERIC.
 * As a result, the same id can be stored as a number in one table and as text in another. For
 * example, Goods.Id is INTEGER while GoodsDetails.goodsId, Images.goodsId and SeriesPrice.goodsId
 * are TEXT, and OrdersComment uses INTEGER where OrderGoods uses TEXT for its ids.
 */
public class Create {

	/**
	 * Module goods rows carry their module's Title, and Delete.MODULE_GOODS uses that Title to
	 * remove one module's goods at once. Price is kept as TEXT here, unlike the double Price
	 * columns of Goods and GlobalGoods, so any numeric use of it needs a conversion.
	 */
	public static final String MODULE_GOODS = "CREATE TABLE IF NOT EXISTS ModuleGoods ("
			+ "Title TEXT, Id TEXT, Name TEXT, Price  TEXT, Description TEXT, Image TEXT "
			+ ");";
	
	/**
	 * 模块表
	 */
	public static final String MODULE = "CREATE TABLE IF NOT EXISTS Module("
			+ "Title TEXT, TypeId TEXT, Type type"
			+ ");";
	/**
	 * 滚动图表
	 */
	public static final String BANNER = "Create TABLE IF NOT EXISTS Banner("
			+" Id TEXT, IdType TEXT, Title TEXT, Image TEXT, Type TEXT"
			+ ");";

	/**
	 * 附近店铺
	 */
	public final static String NEARBY = "CREATE TABLE IF NOT EXISTS Nearby ("
			+ " Id TEXT, Name TEXT, Logo TEXT, Introduction TEXT, Address TEXT,"
			+ " Longitude double, Latitude double, Distance TEXT, IsMarket int"
			+ ");";

	/**
	 * 商品分类
	 */
	public final static String CATALOGUES = "CREATE TABLE IF NOT EXISTS Catalogues ("
			+ " Id TEXT, Name TEXT, ParentId INTEGER, Level INTEGER, SortNo INTEGER, First INTEGER,"
			+ " Second INTEGER, Third INTEGER, Forth INTEGER, Fifth INTEGER, Comments TEXT,"
			+ " Url TEXT, Image TEXT"
			+ " );";

	/**
	 * 筛选条件
	 */
	public final static String FILTER = "CREATE TABLE IF NOT EXISTS Filter ("
			+ " catalogueId INTEGER, ParaName TEXT, EnumName TEXT"
			+ " );";

	/**
	 * Values for a filter parameter are stored under EnumName, the same column name that Filter
	 * uses, each with an integer EnumKey, a text EnumValue and an integer SortNo.
	 * Delete.FILTER_ENUM clears every value stored under one EnumName.
	 */
	public final static String FILTER_ENUM = "CREATE TABLE IF NOT EXISTS FilterEnum ("
			+ " EnumName TEXT, EnumKey INTEGER, EnumValue TEXT, SortNo INTEGER"
			+ ");";

	/**
	 * 商品
	 */
	public final static String GOODS = "CREATE TABLE IF NOT EXISTS Goods ("
			+ " catalogueId INTEGER , Url TEXT, DiscountPrice double, Price double, Image TEXT, Id INTEGER,"
			+ " CollectionVolume INTEGER, SalesVolume INTEGER, GoodsName TEXT, PutOnSaleTime DateTime,"
			+ " MarketId TEXT, MarketName TEXT" + ");";

	/**
	 * Top全球购的商品
	 */
	public final static String GLOBAL_GOODS = "CREATE TABLE IF NOT EXISTS GlobalGoods ("
			+ " Url TEXT, DiscountPrice double, Price double, Image TEXT, Id INTEGER,"
			+ " CollectionVolume INTEGER, SalesVolume INTEGER, GoodsName TEXT, PutOnSaleTime DateTime,"
			+ " MarketId TEXT" + ");";

	/**
	 * 商品详情
	 */
	public final static String GOODE_DETAILS = "CREATE TABLE IF NOT EXISTS GoodsDetails ("
			+ " goodsId TEXT, PackingList TEXT,"
			+ " RightDeclaration TEXT, ShopLogo TEXT, ShopName TEXT, "
			+ "TotalEvaluateNumber TEXT, GoodsName TEXT, ShopId TEXT, "
			+ "Introduction TEXT, Price double, ServicePromise TEXT, "
			+ "ServiceSupport TEXT, IsSeries TEXT, IsSupportPostPay TEXT, "
			+ "CollectionVolume TEXT, LastestPrice TEXT, "
			+ "StockNumber TEXT, TotalEvaluateVolume TEXT,"
			+ "GoodsUrl TEXT, Specifications TEXT" + ");";
	
	/**
	 * 商品的图片
	 */
	public final static String IMAGES = "CREATE TABLE IF NOT EXISTS Images("
			+ " goodsId TEXT, image TEXT, type TEXT"
			+ ");";
	
	/**
	 * 商品套餐类型
	 */
	public final static String GROUPS = "CREATE TABLE if NOT EXISTS Groups(" +
			" goodsId TEXT, GroupName TEXT, SubGroupName TEXT" +
			");";
	/**
	 * 商品套餐内容
	 */
	public final static String GROUP_ITEMS = "CREATE TABLE IF NOT EXISTS GroupItems ("
		+ " goodsId TEXT, SubGoodsId TEXT, StockNumber TEXT, GroupValue TEXT, SubGroupValue TEXT"
		+ ");";
	
	/**
	 * 多件价格
	 */
	public final static String SERIES_PRICE = "CREATE TABLE IF NOT EXISTS SeriesPrice("
			+ " goodsId TEXT, EndNumber INTEGER, StartNumber INTEGER, Price double"
			+ " );";
	
	/**
	 * 店铺详情
	 */
	public final static String SHOP_DETAIL = "CREATE TABLE IF NOT EXISTS ShopDetail ("
			+ " ShopId TEXT, BriefIntroduction TEXT, Url TEXT, Logo TEXT,"
			+ " Address TEXT, Mobile TEXT, ShopName TEXT, BannerImage TEXT,"
			+ " BannerUrl TEXT, CollectionQuantity TEXT" + ");";

	/**
	 * 购物车
	 */
	public final static String SHOPPING_CART = "CREATE TABLE IF NOT EXISTS ShoppingCart ("
			+ " GoodsNumber TEXT, GoodsCartId TEXT, Id TEXT, OverviewImage TEXT,"
			+ " Price double, IsSeries boolean, LastestPrice double, GroupId TEXT,"
			+ " StockNumber TEXT, GoodsName TEXT, IsSupportPostPay TEXT, Selected TEXT,"
			+ " isOverseas TEXT, SingleGoodsTax TEXT, Freight TEXT, shopName TEXT"
			+ ");";

	/**
	 * 市场商品信息详情
	 */
	public final static String MARKET_DETAILS = "CREATE TABLE IF NOT EXISTS MarketDetails("
			+ " marketId TEXT, MarketName TEXT, Banner TEXT, PicExhibition TEXT,"
			+ " Introduction TEXT, Address TEXT, BusinessScope TEXT,"
			+ " ConcernNumber TEXT, Longitude double, Latitude double"
			+ ");";

	/**
	 * Account rows hold UserId, an integer UserType, UserName, Avatar, and OrderNumber and
	 * ConcernNumber stored as TEXT. Delete.ACCOUNT has no WHERE clause and empties the whole
	 * table.
	 */
	public final static String ACCOUNT = "CREATE TABLE IF NOT EXISTS Account ("
			+ " UserId TEXT, UserType int, UserName TEXT, Avatar TEXT,"
			+ " OrderNumber TEXT, ConcernNumber TEXT" + ");";

	/**
	 * 商品评论
	 */
	public final static String GOODS_EVALUATE = "CREATE TABLE IF NOT EXISTS GoodsEvaluate ("
			+ " evaluateType int, goodsId TEXT, ShopId TEXT, Comments TEXT, EvaluateTime TEXT,"
			+ " Image TEXT, AddEvaluateTime TEXT, AddEvaluateDatails TEXT, NickeyName TEXT,"
			+ " EvaluateScore INTEGER, UserId TEXT"
			+ ");";

	/**
	 * 商品评论汇总
	 */
	public final static String GOODS_EVALUATE_TOTAL = "CREATE TABLE IF NOT EXISTS GoodsEvaluateTotal ("
			+ " evaluateType int, goodsId TEXT, Total TEXT" + ");";

	/**
	 * 收货地址
	 */
	public static final String ADDRESS = "CREATE TABLE IF NOT EXISTS Address ("
			+ " Id TEXT, ReceiverName TEXT, Email TEXT, Telephone TEXT, Mobile TEXT,"
			+ " Province TEXT, City TEXT, County TEXT, DetailedAddress TEXT, AddressAliasName TEXT,"
			+ " IsDefault TEXT" + " );";

	/**
	 * 订单
	 */
	public static final String ORDER = "CREATE TABLE IF NOT EXISTS Orders ("
			+ " Id TEXT, Status int, ReceiverName TEXT, CreateTime TEXT,"
			+ " AutoConfirmTime TEXT, CanAutoConfirm TEXT, TotalPrice double,"
			+ " Type TEXT, MarketId TEXT, TaxAmount TEXT, Freight TEXT, AllTotalPrice TEXT"
			+ ");";

	/**
	 * 订单评论
	 */
	public static final String ORDERS_COMMENT = "CREATE TABLE IF NOT EXISTS OrdersComment ("
			+ " Id INTEGER, GoodsId INTEGER, GoodsName TEXT, Image TEXT, Url TEXT,"
			+ " Status INTEGER, CreateTime TEXT" + ");";

	/**
	 * 投诉记录
	 */
	public static final String COMPLAINT_RECORD = "CREATE TABLE IF NOT EXISTS ComplaintRecord ("
			+ " Id INTEGER, OrderId INTEGER, ComplainType TEXT, Detail TEXT,"
			+ " Status INTEGER, CreateTime TEXT" + ");";

	/**
	 * 建议记录
	 */
	public static final String RECOMMEND_RECORD = "CREATE TABLE IF NOT EXISTS RecommendRecord ("
			+ " Id INTEGER, OrderId INTEGER, SuggestionType TEXT, Detail TEXT, Status INTEGER,"
			+ " CreateTime TEXT" + ");";

	/**
	 * 积分
	 */
	public static final String INTEGRAL = "CREATE TABLE IF NOT EXISTS Integral("
			+ " GainScore TEXT, ConsumeScore TEXT, Remarks TEXT, HappenTime TEXT"
			+ ");";

	/**
	 * 消费记录
	 */
	public static final String RECORDS_CONSUMPTION = "CREATE TABLE IF NOT EXISTS RecordsConsumption("
			+ " OrderId TEXT, Amount double, Remarks TEXT, ConsumptionTime TEXT"
			+ ");";

	/**
	 * 购买产生的微市币
	 */
	public static final String WSB_RECORDS = "CREATE TABLE IF NOT EXISTS WSBRecords ("
			+ " GainWSB TEXT, ConsumeWSB TEXT, Balance TEXT, Remarks TEXT, HappenTime TEXT"
			+ ");";

	/**
	 * 服务中的商品
	 */
	public static final String SERVICE_GOODS = "CREATE TABLE IF NOT EXISTS ServiceGoods( "
			+ "Id TEXT, Url TEXT, Image TEXT, OrderId TEXT, GoodsName TEXT, CanApply TEXT, ServiceType TEXT"
			+ ");";

	/**
	 * 订单的商品
	 */
	public static final String ORDER_GOODS = "CREATE TABLE IF NOT EXISTS OrderGoods ("
			+ " OrderId TEXT, Id TEXT, Url TEXT, Image TEXT, Price double,"
			+ " GoodsName TEXT, GoodsNumber TEXT, StockNumber TEXT, Status TEXT"
			+ ");";

	/**
	 * 电子钱包记录
	 */
	public static final String ELECTRONIS_PURSE = "CREATE TABLE IF NOT EXISTS ElectronisPurse ("
			+ " Income double, Outgo double, Balance double, Remarks TEXT, HappenTime TEXT"
			+ ");";

	/**
	 * 换货记录
	 */
	public static final String EXCHANGE_RECORD = "CREATE TABLE IF NOT EXISTS ExchangeRecord("
			+ " Id INTEGER, OrderId INTEGER,OrderStatus, INTEGER, GoodsName TEXT, Image TEXT,"
			+ " Url TEXT, ApplyTime TEXT, Status TEXT" + ")";

	/**
	 * 退货记录
	 */
	public static final String RETURN_RECORD = "CREATE TABLE IF NOT EXISTS ReturnRecord("
			+ " Id INTEGER, OrderId INTEGER, GoodsName TEXT, Image TEXT, Url TEXT,"
			+ " ApplyTime TEXT, Status TEXT, OrderStatus TEXT, IsSecond TEXT, HadReceived TEXT"
			+ " )";
	
	/**
	 * 服务订单
	 */
	public static final String SERVICE_ORDER = "Create Table IF NOT EXISTS ServiceOrder("
			+ "Id TEXT,Status TEXT,CreateTime TEXT,ServiceType TEXT"
			+ ");";

}
