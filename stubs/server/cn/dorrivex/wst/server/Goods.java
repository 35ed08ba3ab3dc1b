// Part of the stand-in for the shop's server (stubs/server), which can't be had here.
package cn.dorrivex.wst.server;

import cn.dorrivex.wst.server.ShopServer.Failure;
import cn.dorrivex.wst.server.ShopServer.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城服务器替身中的导购接口：精彩市场、店铺与商品页，热门关键词，商品、市场与店铺的搜索，
 * 市场、店铺与商品的详情，商品评价，关注市场、店铺与商品（关注记录在 Follows 表）。
 */
class Goods {

	private final Shop shop;

	Goods(Shop shop, ShopServer server) {
		this.shop = shop;
		server.route("/app/home/market", this::homeMarket);
		server.route("/app/home/shop", this::homeShop);
		server.route("/app/home/goods", p -> shop.modules("Goods"));
		server.route("/app/home/GetHotKeywords", p -> hotKeywords(false));
		server.route("/app/haitaoHome/GetHotKeywords", p -> hotKeywords(true));
		server.route("/app/goods/GlobalSearch", p -> globalSearch(p, false));
		server.route("/app/haitaoGoods/KeywordSearch", p -> globalSearch(p, true));
		server.route("/app/market/SearchMarkets", this::searchMarkets);
		server.route("/app/shop/search", this::searchShops);
		server.route("/app/market/GetMarketDetails", this::marketDetails);
		server.route("/app/shop/GetShopDetails", this::shopDetails);
		server.route("/app/shop/SearchGoods", this::shopGoods);
		server.route("/app/shop/GetShopGoodsCategory", this::shopCategories);
		server.route("/app/goods/GetGoodsDetails", this::goodsDetails);
		server.route("/app/goods/GetGoodsEvaluates", this::evaluates);
		server.route("/app/customer/ConcernMarket", p -> concern(p, "Market", "marketId"));
		server.route("/app/customer/ConcernShop", p -> concern(p, "Shop", "shopId"));
		server.route("/app/customer/ConcernGoods", p -> concern(p, "Goods", "goodsId"));
	}

	/** 精彩市场：市场页广告与各市场（店铺数按店铺表计） */
	Object homeMarket(Map<String, String> p) throws JSONException {
		JSONArray markets = new JSONArray();
		for (JSONObject market : shop.rows("Markets", null, null))
			markets.put(new JSONObject().put("Id", market.get("Id")).put("Name", market.getString("Name")).put("Address", market.getString("Address"))
					.put("ShopQuantity", shop.count("Shops", "MarketId", market.getString("Id"))).put("Catalogue", market.getString("Catalogue"))
					.put("Image", market.getString("Image")));
		return new JSONObject().put("Banners", shop.data.getJSONObject("Banners").getJSONArray("Market")).put("Markets", markets);
	}

	/** 精彩店铺：店铺页广告与各店铺（简介键名为 App 读的 Desctiption） */
	Object homeShop(Map<String, String> p) throws JSONException {
		JSONArray shops = new JSONArray();
		for (JSONObject row : shop.rows("Shops", null, null))
			shops.put(new JSONObject().put("Id", row.get("Id")).put("Name", row.getString("Name")).put("Address", row.getString("Address"))
					.put("ConcernNumber", row.getInt("ConcernNumber")).put("Desctiption", row.getString("Desctiption")).put("Image", row.getString("Image")));
		return new JSONObject().put("Banners", shop.data.getJSONObject("Banners").getJSONArray("Shop")).put("Shops", shops);
	}

	/** 热门关键词：国内或海外的 [{keyword, catalogueId}] */
	Object hotKeywords(boolean overseas) throws JSONException {
		JSONArray result = new JSONArray();
		for (JSONObject row : shop.rows("HotKeywords", null, null)) {
			if (row.optBoolean("IsOverseas") == overseas)
				result.put(new JSONObject().put("keyword", row.getString("Keyword")).put("catalogueId", row.get("CatalogueId")));
		}
		return result;
	}

	/**
	 * 关键词搜索国内或海外的在售商品：名称或描述含关键词；可按市场与分类（含其下级分类，-1 为不限）过滤，排序后分页。
	 * Filters 为关键词命中的商品所在的三级分类与市场（不随过滤变，App 以其下标回传所选项）
	 */
	Object globalSearch(Map<String, String> p, boolean overseas) throws Failure, JSONException {
		String keywords = optional(p, "keywords");
		long marketId = number(p, "marketId", -1), catalogueId = number(p, "catalogueId", -1);
		JSONArray catalogues = new JSONArray(), markets = new JSONArray();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject goods : onSale(null)) {
			if (goods.optBoolean("IsOverseas") != overseas || keywords != null && !(goods.getString("GoodsName") + goods.getString("Description")).contains(keywords))
				continue;
			JSONObject catalogue = shop.find("Catalogues", "Id", goods.getString("CatalogueId"));
			JSONObject market = market(goods);
			if (!contains(catalogues, catalogue.getString("Id")))
				catalogues.put(new JSONObject().put("Id", catalogue.get("Id")).put("Name", catalogue.getString("Name")).put("Level", catalogue.getInt("Level"))
						.put("ParentId", catalogue.get("ParentId")));
			if (!contains(markets, market.getString("Id")))
				markets.put(new JSONObject().put("Id", market.get("Id")).put("Name", market.getString("Name")).put("Level", 1).put("ParentId", 0));
			if ((marketId == -1 || marketId == market.getLong("Id")) && (catalogueId == -1 || inCatalogue(goods, catalogueId)))
				found.add(goods);
		}
		JSONObject result = goodsPage(found, p);
		return result.put("Filters", new JSONObject().put("Catalogues", catalogues).put("Markets", markets));
	}

	/** 市场搜索：按省、市（AreaCode）与名称关键词，分页 {Total, Markets:[{Id, MarketName, PicExhibition, Introduction}]} */
	Object searchMarkets(Map<String, String> p) throws Failure, JSONException {
		String province = area(p, "provinceId"), city = area(p, "cityId"), name = optional(p, "marketName");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject market : shop.rows("Markets", null, null)) {
			if (inArea(market, province, city) && (name == null || market.getString("Name").contains(name)))
				found.add(market);
		}
		JSONArray markets = new JSONArray();
		for (JSONObject market : Shop.page(found, p))
			markets.put(new JSONObject().put("Id", market.get("Id")).put("MarketName", market.getString("Name")).put("PicExhibition", market.getString("Image"))
					.put("Introduction", market.getString("Introduction").replaceAll("<[^>]*>", "")));
		return new JSONObject().put("Total", found.size()).put("Markets", markets);
	}

	/**
	 * 店铺搜索：按所在市场的省、市，市场，行业（一级分类，店铺有该分类下的在售商品）与店名关键词；
	 * marketId、catalogueId 为 0 表示不限。分页 {Total, Shops:[{Id, Name, Logo, BriefIntroduction}]}
	 */
	Object searchShops(Map<String, String> p) throws Failure, JSONException {
		String province = area(p, "areaId"), city = area(p, "cityId"), name = optional(p, "shopName");
		long marketId = number(p, "marketId", 0), catalogueId = number(p, "catalogueId", 0);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : shop.rows("Shops", null, null)) {
			boolean industry = catalogueId == 0;
			for (JSONObject goods : onSale(row.getString("Id")))
				industry |= inCatalogue(goods, catalogueId);
			if (industry && inArea(shop.find("Markets", "Id", row.getString("MarketId")), province, city)
					&& (marketId == 0 || marketId == row.getLong("MarketId")) && (name == null || row.getString("Name").contains(name)))
				found.add(row);
		}
		JSONArray shops = new JSONArray();
		for (JSONObject row : Shop.page(found, p))
			shops.put(new JSONObject().put("Id", row.get("Id")).put("Name", row.getString("Name")).put("Logo", row.getString("Image"))
					.put("BriefIntroduction", row.getString("Desctiption")));
		return new JSONObject().put("Total", found.size()).put("Shops", shops);
	}

	/** 市场详情 */
	Object marketDetails(Map<String, String> p) throws Failure, JSONException {
		JSONObject market = shop.find("Markets", "Id", Shop.require(p, "marketId", "缺少市场编号"));
		if (market == null)
			throw new Failure(4001, "市场不存在");
		return new JSONObject().put("MarketName", market.getString("Name")).put("Banner", market.getString("Image")).put("PicExhibition", market.getString("Image"))
				.put("Introduction", market.getString("Introduction")).put("Address", market.getString("Address"))
				.put("BusinessScope", market.getString("BusinessScope")).put("ConcernNumber", market.getInt("ConcernNumber"))
				.put("Longitude", market.getDouble("Longitude")).put("Latitude", market.getDouble("Latitude"));
	}

	/** 店铺详情（CollectionQuantity 为关注数） */
	Object shopDetails(Map<String, String> p) throws Failure, JSONException {
		JSONObject row = shopRow(p);
		return new JSONObject().put("MarketId", row.get("MarketId")).put("ShopName", row.getString("Name")).put("Logo", row.getString("Image"))
				.put("BannerImage", row.getString("Image")).put("CollectionQuantity", row.getInt("ConcernNumber"))
				.put("BriefIntroduction", row.getString("Desctiption")).put("Url", "").put("Address", row.getString("Address"))
				.put("Mobile", row.getString("Mobile")).put("BannerUrl", "");
	}

	/** 店铺商品：groupId 为 0 时全部，否则为店铺分类（一级分类含其二级分类）中的；可按关键词，排序后分页 */
	Object shopGoods(Map<String, String> p) throws Failure, JSONException {
		JSONObject row = shopRow(p);
		String keywords = optional(p, "keywords");
		long group = number(p, "groupId", 0);
		if (group != 0 && find("ShopCategories", group, row.getString("Id")) == null)
			throw new Failure(4002, "店铺分类不存在");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject goods : onSale(row.getString("Id"))) {
			JSONObject category = find("ShopCategories", goods.optLong("ShopCategoryId"), row.getString("Id"));
			if ((group == 0 || category != null && (category.getLong("Id") == group || category.getLong("ParentId") == group))
					&& (keywords == null || goods.getString("GoodsName").contains(keywords)))
				found.add(goods);
		}
		return goodsPage(found, p);
	}

	/** 店铺的商品分类：一级分类及其二级分类 */
	Object shopCategories(Map<String, String> p) throws Failure, JSONException {
		JSONObject row = shopRow(p);
		JSONArray result = new JSONArray();
		for (JSONObject one : shop.rows("ShopCategories", "ShopId", row.getString("Id"))) {
			if (one.getLong("ParentId") != 0)
				continue;
			JSONArray children = new JSONArray();
			for (JSONObject two : shop.rows("ShopCategories", "ParentId", one.getString("Id")))
				children.put(new JSONObject().put("levelTwoCategoryId", two.get("Id")).put("levelTwoCategoryName", two.getString("Name")));
			result.put(new JSONObject().put("levelOneCategoryId", one.get("Id")).put("levelOneCategoryName", one.getString("Name"))
					.put("levelTwoCategory", children));
		}
		return result;
	}

	/**
	 * 商品详情：店铺名与标志取自店铺，评分为评价的平均星数，评价数为评价条数；系列商品带 Groups（库存在各子商品上）。
	 * 没有大图、详情图时用商品图
	 */
	Object goodsDetails(Map<String, String> p) throws Failure, JSONException {
		JSONObject goods = shop.find("Goods", "Id", Shop.require(p, "goodsId", "缺少商品编号"));
		if (goods == null || goods.optInt("Status", 10) == 30)
			throw new Failure(4003, "商品不存在");
		JSONObject row = shop.find("Shops", "Id", goods.getString("ShopId"));
		List<JSONObject> evaluates = shop.rows("Evaluates", "GoodsId", goods.getString("Id"));
		double score = 0;
		for (JSONObject evaluate : evaluates)
			score += evaluate.getInt("EvaluateScore");
		JSONArray image = new JSONArray().put(goods.getString("Image"));
		JSONObject result = new JSONObject().put("GoodsName", goods.getString("GoodsName")).put("ShopId", row.get("Id")).put("ShopName", row.getString("Name"))
				.put("ShopLogo", row.getString("Image")).put("Price", goods.getDouble("Price")).put("LastestPrice", goods.getDouble("LastestPrice"))
				.put("StockNumber", goods.getInt("StockNumber")).put("CollectionVolume", goods.getInt("CollectionVolume"))
				.put("TotalEvaluateVolume", evaluates.size()).put("TotalEvaluateNumber", evaluates.isEmpty() ? 0 : Math.round(score * 10 / evaluates.size()) / 10.0)
				.put("IsSeries", goods.optBoolean("IsSeries")).put("IsSupportPostPay", goods.optBoolean("IsSupportPostPay"))
				.put("SeriesPrice", goods.getJSONArray("SeriesPrice")).put("OverviewImages", goods.optJSONArray("OverviewImages") != null ? goods.get("OverviewImages") : image)
				.put("DetailsImages", goods.optJSONArray("DetailsImages") != null ? goods.get("DetailsImages") : image)
				.put("Specifications", goods.optJSONArray("Specifications") != null ? goods.get("Specifications") : new JSONArray());
		for (String key : new String[] { "Introduction", "PackingList", "RightDeclaration", "ServicePromise", "ServiceSupport", "GoodsUrl" })
			result.put(key, goods.optString(key));
		if (goods.optBoolean("IsSeries"))
			result.put("Groups", goods.getJSONObject("Groups"));
		return result;
	}

	/** 商品评价：类型 0 全部、1 好评（4、5 星）、2 中评（3 星）、3 差评（1、2 星），新的在前，分页 {Total, Evaluates} */
	Object evaluates(Map<String, String> p) throws Failure, JSONException {
		String goodsId = Shop.require(p, "goodsId", "缺少商品编号");
		if (shop.find("Goods", "Id", goodsId) == null)
			throw new Failure(4003, "商品不存在");
		int type = Shop.parseNumber(Shop.require(p, "evaluateType", "缺少评价类型"));
		if (type < 0 || type > 3)
			throw new Failure(4004, "评价类型有误");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject evaluate : shop.rows("Evaluates", "GoodsId", goodsId)) {
			int score = evaluate.getInt("EvaluateScore");
			if (type == 0 || type == (score >= 4 ? 1 : score == 3 ? 2 : 3))
				found.add(evaluate);
		}
		found.sort(Comparator.comparingLong((JSONObject e) -> e.optLong("EvaluateTime")).reversed());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		JSONArray result = new JSONArray();
		for (JSONObject evaluate : Shop.page(found, p)) {
			JSONObject user = shop.find("Users", "UserId", evaluate.getString("UserId"));
			result.put(new JSONObject().put("ShopId", shop.find("Goods", "Id", goodsId).get("ShopId")).put("UserId", evaluate.get("UserId"))
					.put("NickeyName", user.getString("NickyName")).put("Image", user.getString("Avatar")).put("EvaluateScore", evaluate.getInt("EvaluateScore"))
					.put("Comments", evaluate.getString("Comments")).put("EvaluateTime", format.format(new Date(evaluate.getLong("EvaluateTime"))))
					.put("AddEvaluateDatails", evaluate.optString("AddEvaluateDatails"))
					.put("AddEvaluateTime", evaluate.has("AddEvaluateTime") ? format.format(new Date(evaluate.getLong("AddEvaluateTime"))) : ""));
		}
		return new JSONObject().put("Total", found.size()).put("Evaluates", result);
	}

	/** 关注市场、店铺或商品：记入 Follows，目标的关注数加一；已关注过时不再记，也以成功回复提示 */
	Object concern(Map<String, String> p, String type, String key) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		String id = Shop.require(p, key, "缺少关注对象");
		String[] names = { "市场", "店铺", "商品" };
		int i = type.equals("Market") ? 0 : type.equals("Shop") ? 1 : 2;
		JSONObject target = shop.find(new String[] { "Markets", "Shops", "Goods" }[i], "Id", id);
		if (target == null)
			throw new Failure(4005, names[i] + "不存在");
		for (JSONObject follow : shop.rows("Follows", "UserId", user.getString("UserId"))) {
			if (follow.getString("Type").equals(type) && follow.getString("TargetId").equals(id))
				return new Reply(null, "您已关注过该" + names[i]);
		}
		shop.data.getJSONArray("Follows").put(new JSONObject().put("Id", shop.nextId("Follows", "Id", 400000000001L)).put("UserId", user.get("UserId"))
				.put("Type", type).put("TargetId", target.get("Id")));
		String counter = i == 2 ? "CollectionVolume" : "ConcernNumber";
		target.put(counter, target.getInt(counter) + 1);
		return new Reply(null, "关注成功");
	}

	/** 在售（Status 10）商品，shopId 不为 null 时只要该店铺的 */
	private List<JSONObject> onSale(String shopId) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject goods : shop.rows("Goods", shopId == null ? null : "ShopId", shopId)) {
			if (goods.optInt("Status", 10) == 10)
				result.add(goods);
		}
		return result;
	}

	/** 按 orderBy 排序（缺省为销量）后分页的商品 {Total, Goods:[列表项]} */
	private JSONObject goodsPage(List<JSONObject> found, Map<String, String> p) throws Failure, JSONException {
		String orderBy = p.getOrDefault("orderBy", "DEFAULT");
		String[] keys = { "SalesVolume", "LastestPrice", "LastestPrice", "PutOnSaleTime", "CollectionVolume" };
		int i = List.of("DEFAULT", "PRICEASC", "PRICEDESC", "PUTONTIME", "COLLECT").indexOf(orderBy);
		if (i < 0)
			throw new Failure(4006, "排序方式有误");
		Comparator<JSONObject> order = Comparator.comparingDouble(goods -> goods.optDouble(keys[i]));
		found.sort(i == 1 ? order : order.reversed());
		JSONArray goods = new JSONArray();
		for (JSONObject item : Shop.page(found, p))
			goods.put(shop.listItem(item));
		return new JSONObject().put("Total", found.size()).put("Goods", goods);
	}

	/** 参数 shopId 所指的店铺，不存在时失败 */
	private JSONObject shopRow(Map<String, String> p) throws Failure {
		JSONObject row = shop.find("Shops", "Id", Shop.require(p, "shopId", "缺少店铺编号"));
		if (row == null)
			throw new Failure(4008, "店铺不存在");
		return row;
	}

	/** 商品所在的市场 */
	private JSONObject market(JSONObject goods) throws JSONException {
		return shop.find("Markets", "Id", shop.find("Shops", "Id", goods.getString("ShopId")).getString("MarketId"));
	}

	/** 商品的分类是 catalogueId 或在其下 */
	private boolean inCatalogue(JSONObject goods, long catalogueId) throws JSONException {
		for (JSONObject c = shop.find("Catalogues", "Id", goods.getString("CatalogueId")); c != null; c = shop.find("Catalogues", "Id", c.getString("ParentId"))) {
			if (c.getLong("Id") == catalogueId)
				return true;
		}
		return false;
	}

	/** 市场在省 province、市 city 中（null 为不限） */
	private static boolean inArea(JSONObject market, String province, String city) throws JSONException {
		return (province == null || province.equals(market.getString("ProvinceCode"))) && (city == null || city.equals(market.getString("CityCode")));
	}

	/** 可选的地区参数，须是已有的地区代码 */
	private String area(Map<String, String> p, String key) throws Failure {
		String code = optional(p, key);
		if (code != null && shop.find("Areas", "AreaCode", code) == null)
			throw new Failure(4009, "地区不存在");
		return code;
	}

	/** 表 table 中属于店铺 shopId、Id 为 id 的行 */
	private JSONObject find(String table, long id, String shopId) throws JSONException {
		JSONObject row = shop.find(table, "Id", String.valueOf(id));
		return row != null && row.getString("ShopId").equals(shopId) ? row : null;
	}

	private static boolean contains(JSONArray items, String id) {
		for (int i = 0; i < items.length(); i++) {
			if (items.optJSONObject(i).optString("Id").equals(id))
				return true;
		}
		return false;
	}

	/** 可选参数，缺少时为 null（App 不发送空值，null 发为文字 "null"） */
	private static String optional(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null || value.isEmpty() || "null".equals(value) ? null : value;
	}

	/** 可选的整数参数，缺少时为 none，格式不对时失败 */
	private static long number(Map<String, String> p, String key, long none) throws Failure {
		String value = optional(p, key);
		try {
			return value == null ? none : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new Failure(4010, "参数格式有误");
		}
	}
}
