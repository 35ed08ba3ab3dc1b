// Part of the stand-in for the shop's server (stubs/server), which can't be had here.
package cn.dorrivex.wst.server;

import cn.dorrivex.wst.server.ShopServer.Failure;
import cn.dorrivex.wst.server.ShopServer.Reply;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城服务器替身中的分类与发现接口：分类树、分类商品搜索（参数筛选与排序）、随机商品、附近的市场与店铺、摇一摇微赚币。
 * 参数筛选为 CatalogueFilters 表中的 {CatalogueId, ParaName, EnumName, Values:[{EnumKey, EnumValue}]}，
 * 商品的参数值为 GoodsParameters 表中的 {GoodsId, EnumName, EnumKey}；微赚币流水为 WSBRecords 表，余额在 Users.WSB。
 */
class Catalogues {

	/** 每个账户每天摇中的次数上限 */
	static final int SHAKES_PER_DAY = 3;
	private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	private static final String[] ORDERS = { "DEFAULT", "PRICEASC", "PRICEDESC", "PUTONTIME", "COLLECT" };

	private final Shop shop;

	Catalogues(Shop shop, ShopServer server) {
		this.shop = shop;
		server.route("/app/goods/GetCataloguesLevelOne", this::levelOne);
		server.route("/app/goods/GetCataloguesLevelTwo", this::levelTwo);
		server.route("/app/goods/search", this::search);
		server.route("/app/goods/GetRadomGoods", this::randomGoods);
		server.route("/app/market/FindNearbyMarkets", p -> nearby(p, "Markets"));
		server.route("/app/shop/FindNearbyShops", p -> nearby(p, "Shops"));
		server.route("/app/customer/ShakeForWSB", this::shake);
	}

	/** 一级分类：[{id, name, imageUrl}]，SortNo 大的在前 */
	Object levelOne(Map<String, String> p) throws Failure, JSONException {
		JSONArray result = new JSONArray();
		for (JSONObject item : children("0"))
			result.put(new JSONObject().put("id", item.get("Id")).put("name", item.getString("Name")).put("imageUrl", item.getString("Image")));
		if (result.length() == 0)
			throw new Failure(5001, "暂无分类");
		return result;
	}

	/** 一级分类下的二级分类及其全部三级分类：[{levelTwoName, levelThree:[{levelThreeId, levelThreeName, levelThreeImageUrl}]}] */
	Object levelTwo(Map<String, String> p) throws Failure, JSONException {
		JSONObject one = catalogue(Shop.require(p, "levelOneId", "缺少一级分类"));
		if (one.getInt("Level") != 1)
			throw new Failure(5002, "不是一级分类");
		JSONArray result = new JSONArray();
		for (JSONObject two : children(one.getString("Id"))) {
			JSONArray threes = new JSONArray();
			for (JSONObject three : children(two.getString("Id")))
				threes.put(new JSONObject().put("levelThreeId", three.get("Id")).put("levelThreeName", three.getString("Name"))
						.put("levelThreeImageUrl", three.getString("Image")));
			result.put(new JSONObject().put("levelTwoName", two.getString("Name")).put("levelThree", threes));
		}
		return result;
	}

	/**
	 * 分类商品搜索：分类及其下级分类中在售的商品，按 filters（"EnumName:EnumKey$…"，EnumKey 0 为不限）筛选，按 orderBy 排序后分页；
	 * Data 为 {Goods:[商品列表项], Filters:[{ParaName, EnumName, KeyValueList:[{EnumName, EnumKey, EnumValue, SortNo}]}]}
	 */
	Object search(Map<String, String> p) throws Failure, JSONException {
		JSONObject catalogue = catalogue(Shop.require(p, "catalogueId", "缺少分类"));
		List<JSONObject> filters = shop.rows("CatalogueFilters", "CatalogueId", catalogue.getString("Id"));
		List<String[]> chosen = new ArrayList<String[]>();
		for (String pair : p.getOrDefault("filters", "").split("\\$")) {
			if (pair.isEmpty())
				continue;
			String[] part = pair.split(":", 2);
			JSONObject filter = null;
			for (JSONObject row : filters)
				filter = row.getString("EnumName").equals(part[0]) ? row : filter;
			if (filter == null || part.length < 2 || !"0".equals(part[1]) && value(filter, part[1]) == null)
				throw new Failure(5003, "筛选条件有误");
			if (!"0".equals(part[1]))
				chosen.add(part);
		}
		String order = p.getOrDefault("orderBy", "DEFAULT");
		if (!Arrays.asList(ORDERS).contains(order))
			throw new Failure(5004, "排序方式有误");
		List<String> ids = subtree(catalogue);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject goods : shop.rows("Goods", null, null)) {
			boolean match = ids.contains(goods.getString("CatalogueId")) && goods.optInt("Status", 10) == 10;
			for (String[] part : chosen)
				match = match && hasParameter(goods.getString("Id"), part[0], part[1]);
			if (match)
				found.add(goods);
		}
		found.sort(comparator(order));
		JSONArray goods = new JSONArray();
		for (JSONObject item : Shop.page(found, p))
			goods.put(shop.listItem(item));
		JSONArray result = new JSONArray();
		for (JSONObject filter : filters) {
			JSONArray values = new JSONArray(), list = filter.getJSONArray("Values");
			for (int i = 0; i < list.length(); i++)
				values.put(new JSONObject().put("EnumName", filter.getString("EnumName")).put("EnumKey", list.getJSONObject(i).getInt("EnumKey"))
						.put("EnumValue", list.getJSONObject(i).getString("EnumValue")).put("SortNo", i + 1));
			result.put(new JSONObject().put("ParaName", filter.getString("ParaName")).put("EnumName", filter.getString("EnumName"))
					.put("KeyValueList", values));
		}
		return new JSONObject().put("Goods", goods).put("Filters", result);
	}

	/** 随机商品：catalogueList（"5,8,13"）各分类及其下级中在售的商品，marketId 为 -1 时不限市场，至多 number 个：[{Id, Image}] */
	Object randomGoods(Map<String, String> p) throws Failure, JSONException {
		List<String> ids = new ArrayList<String>();
		for (String id : Shop.require(p, "catalogueList", "缺少分类").split(","))
			ids.addAll(subtree(catalogue(id.trim())));
		String market = p.getOrDefault("marketId", "-1");
		int number = Shop.parseNumber(p.getOrDefault("number", "3"));
		if (number < 1)
			throw new Failure(5006, "商品数量有误");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject goods : shop.rows("Goods", null, null)) {
			String marketId = shop.find("Shops", "Id", goods.getString("ShopId")).getString("MarketId");
			if (ids.contains(goods.getString("CatalogueId")) && goods.optInt("Status", 10) == 10 && ("-1".equals(market) || market.equals(marketId)))
				found.add(goods);
		}
		Collections.shuffle(found);
		JSONArray result = new JSONArray();
		for (JSONObject goods : found.subList(0, Math.min(number, found.size())))
			result.put(new JSONObject().put("Id", goods.get("Id")).put("Image", goods.getString("Image")));
		return result;
	}

	/**
	 * 附近的市场或店铺：由发来的经纬度算出各行的距离（公里，两位小数），近的在前，分页；
	 * 市场为 {Total, Markets:[{Id, MarketName, PicExhibition, Introduction, Address, Longitude, Latitude, Distance}]}，
	 * 店铺为 {Total, Shops:[{Id, Name, Logo, BriefIntroduction, Address, Longitude, Latitude, Distance}]}
	 */
	Object nearby(Map<String, String> p, String table) throws Failure, JSONException {
		double longitude = coordinate(Shop.require(p, "longitude", "缺少位置"), 180), latitude = coordinate(Shop.require(p, "latitude", "缺少位置"), 90);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : shop.rows(table, null, null)) {
			if (row.has("Longitude") && row.has("Latitude"))
				found.add(row);
		}
		Map<JSONObject, Double> distance = new HashMap<JSONObject, Double>();
		for (JSONObject row : found)
			distance.put(row, Math.round(distance(longitude, latitude, row.getDouble("Longitude"), row.getDouble("Latitude")) * 100) / 100.0);
		found.sort(Comparator.comparing(distance::get));
		boolean markets = "Markets".equals(table);
		JSONArray rows = new JSONArray();
		for (JSONObject row : Shop.page(found, p)) {
			JSONObject item = new JSONObject().put("Id", row.get("Id")).put("Address", row.getString("Address"))
					.put("Longitude", row.getDouble("Longitude")).put("Latitude", row.getDouble("Latitude")).put("Distance", distance.get(row));
			if (markets)
				item.put("MarketName", row.getString("Name")).put("PicExhibition", row.getString("Image"))
						.put("Introduction", row.getString("Introduction").replaceAll("<[^>]*>", ""));
			else
				item.put("Name", row.getString("Name")).put("Logo", row.getString("Image")).put("BriefIntroduction", row.getString("Desctiption"));
			rows.put(item);
		}
		return new JSONObject().put("Total", found.size()).put(table, rows);
	}

	/**
	 * 摇一摇：账户当天前 SHAKES_PER_DAY 次摇中 1 到 10 个微赚币，记入 WSBRecords 并加到余额；此后当天摇不中，Data 为 0
	 */
	Object shake(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		long today = LocalDate.now(ZONE).atStartOfDay(ZONE).toInstant().toEpochMilli();
		int won = 0;
		for (JSONObject record : shop.rows("WSBRecords", "UserId", user.getString("UserId")))
			won += "摇一摇".equals(record.getString("Remarks")) && record.getLong("HappenTime") >= today ? 1 : 0;
		if (won >= SHAKES_PER_DAY)
			return new Reply(0, "今天的机会已用完");
		int gain = ThreadLocalRandom.current().nextInt(1, 11);
		user.put("WSB", user.getInt("WSB") + gain);
		shop.data.getJSONArray("WSBRecords").put(new JSONObject().put("UserId", user.get("UserId")).put("GainWSB", gain).put("ConsumeWSB", 0)
				.put("Balance", user.getInt("WSB")).put("Remarks", "摇一摇").put("HappenTime", System.currentTimeMillis()));
		return new Reply(gain, "摇中了");
	}

	/** Id 为 id 的分类，不存在时失败 */
	private JSONObject catalogue(String id) throws Failure {
		JSONObject catalogue = shop.find("Catalogues", "Id", id);
		if (catalogue == null)
			throw new Failure(5007, "分类不存在");
		return catalogue;
	}

	/** 下级分类，SortNo 大的在前 */
	private List<JSONObject> children(String parentId) throws JSONException {
		List<JSONObject> rows = shop.rows("Catalogues", "ParentId", parentId);
		rows.sort(Comparator.comparingInt((JSONObject row) -> row.optInt("SortNo")).reversed());
		return rows;
	}

	/** 分类自身及其各级下级分类的 Id */
	private List<String> subtree(JSONObject catalogue) throws JSONException {
		List<String> ids = new ArrayList<String>();
		ids.add(catalogue.getString("Id"));
		for (int i = 0; i < ids.size(); i++) {
			for (JSONObject child : shop.rows("Catalogues", "ParentId", ids.get(i)))
				ids.add(child.getString("Id"));
		}
		return ids;
	}

	/** 筛选 filter 中键为 key 的取值，没有时为 null */
	private static JSONObject value(JSONObject filter, String key) throws JSONException {
		JSONArray values = filter.getJSONArray("Values");
		for (int i = 0; i < values.length(); i++) {
			if (key.equals(values.getJSONObject(i).getString("EnumKey")))
				return values.getJSONObject(i);
		}
		return null;
	}

	private boolean hasParameter(String goodsId, String enumName, String enumKey) throws JSONException {
		for (JSONObject row : shop.rows("GoodsParameters", "GoodsId", goodsId)) {
			if (enumName.equals(row.getString("EnumName")) && enumKey.equals(row.getString("EnumKey")))
				return true;
		}
		return false;
	}

	/** 与 App 的排序相同：默认按销量、价格按现价、上架时间与收藏数从多到少 */
	private static Comparator<JSONObject> comparator(String order) {
		switch (order) {
		case "PRICEASC":
			return Comparator.comparingDouble(goods -> goods.optDouble("LastestPrice"));
		case "PRICEDESC":
			return Comparator.comparingDouble((JSONObject goods) -> goods.optDouble("LastestPrice")).reversed();
		case "PUTONTIME":
			return Comparator.comparingLong((JSONObject goods) -> goods.optLong("PutOnSaleTime")).reversed();
		case "COLLECT":
			return Comparator.comparingInt((JSONObject goods) -> goods.optInt("CollectionVolume")).reversed();
		default:
			return Comparator.comparingInt((JSONObject goods) -> goods.optInt("SalesVolume")).reversed();
		}
	}

	/** 经度或纬度，不是数或超出 ±limit 时失败 */
	private static double coordinate(String text, double limit) throws Failure {
		try {
			double value = Double.parseDouble(text);
			if (Math.abs(value) <= limit)
				return value;
		} catch (NumberFormatException e) {
		}
		throw new Failure(5008, "位置信息有误");
	}

	/** 两点间的球面距离（公里） */
	static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
