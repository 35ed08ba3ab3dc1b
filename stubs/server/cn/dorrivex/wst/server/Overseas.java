// Part of the stand-in for the shop's server (stubs/server), which can't be had here.
package cn.dorrivex.wst.server;

import cn.dorrivex.wst.server.ShopServer.Failure;
import cn.dorrivex.wst.server.ShopServer.Reply;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城服务器替身中的海外购接口：海外购首页的模块、海外分类与分类商品、海外商品详情，以及下海外订单前的实名认证。
 * 海外商品与分类带 IsOverseas，商品在市场 1142 的店铺中，另有 Freight、SingleGoodsTax（单件税费）与产地、税率、发货等说明；
 * 首页模块为 OverseasModules 表中的 {Type（1 广告，2 热卖，3 商品格子）, TargetId（商品 Id，IsCatalogue 时为三级分类 Id）, Image（广告图，可无）}。
 * 分类与详情的内容与国内接口相同，由已登记的国内接口算出。账户的实名信息在 Users.RealName 与 Users.DocumentNumber。
 */
class Overseas {

	/** 商品详情中海外商品另有的字段 */
	private static final String[] DETAILS = { "Country", "CountryFlagUrl", "DispatchTime", "DispatchPlace", "TaxRateComments", "BuyHint" };

	private final Shop shop;
	private final ShopServer server;

	Overseas(Shop shop, ShopServer server) {
		this.shop = shop;
		this.server = server;
		server.route("/app/haitaoHome/GetModules", this::modules);
		server.route("/app/haitaoGoods/GetCataloguesLevelOne", this::levelOne);
		server.route("/app/haitaoGoods/GetCataloguesLevelTwo", p -> domestic("/app/goods/GetCataloguesLevelTwo", p, "levelOneId"));
		server.route("/app/haitaoGoods/CatalogueGoodsSearch", p -> domestic("/app/goods/search", p, "catalogueId"));
		server.route("/app/haitaoGoods/GetGoodsDetails", this::details);
		server.route("/app/customer/CheckRealInfo", this::checkRealInfo);
	}

	/**
	 * 海外购首页的一类模块：1 广告 [{goodsId, imageUrl}]，2 热卖 [{goodsId, goodsName, goodsPrice, imageUrl}]，
	 * 3 商品格子 [{goodsId, goodsName, imageUrl, modelType}]（modelType 为 true 时 goodsId 是分类 Id）；不在售的商品不列出
	 */
	Object modules(Map<String, String> p) throws Failure, JSONException {
		String type = Shop.require(p, "type", "缺少模块类型");
		if (!type.matches("[123]"))
			throw new Failure(8001, "模块类型有误");
		JSONArray result = new JSONArray();
		for (JSONObject row : shop.rows("OverseasModules", "Type", type)) {
			boolean catalogue = row.optBoolean("IsCatalogue");
			JSONObject target = shop.find(catalogue ? "Catalogues" : "Goods", "Id", row.getString("TargetId"));
			if (!catalogue && target.optInt("Status", 10) != 10)
				continue;
			JSONObject item = new JSONObject().put("goodsId", row.getString("TargetId"))
					.put("imageUrl", row.has("Image") ? row.getString("Image") : target.getString("Image"));
			if (!"1".equals(type))
				item.put("goodsName", target.getString(catalogue ? "Name" : "GoodsName"));
			if ("2".equals(type))
				item.put("goodsPrice", target.getDouble("LastestPrice"));
			if ("3".equals(type))
				item.put("modelType", catalogue);
			result.put(item);
		}
		return result;
	}

	/** 海外一级分类：[{id, name, imageUrl}]，取自国内一级分类中的海外分类 */
	Object levelOne(Map<String, String> p) throws Exception {
		JSONArray all = (JSONArray) server.endpoint("/app/goods/GetCataloguesLevelOne").handle(p), result = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (shop.find("Catalogues", "Id", all.getJSONObject(i).getString("id")).optBoolean("IsOverseas"))
				result.put(all.getJSONObject(i));
		}
		if (result.length() == 0)
			throw new Failure(8002, "暂无海外分类");
		return result;
	}

	/** 参数 key 所指的须是海外分类，其二级分类或分类商品与国内接口 path 的回复相同 */
	Object domestic(String path, Map<String, String> p, String key) throws Exception {
		JSONObject catalogue = shop.find("Catalogues", "Id", Shop.require(p, key, "缺少分类"));
		if (catalogue == null || !catalogue.optBoolean("IsOverseas"))
			throw new Failure(8003, "海外分类不存在");
		return server.endpoint(path).handle(p);
	}

	/** 海外商品详情：国内商品详情的各项，另有产地与国旗、税率与说明、单件税费、运费、发货时间与地点、购买提示、总销量与状态 */
	Object details(Map<String, String> p) throws Exception {
		JSONObject goods = shop.find("Goods", "Id", Shop.require(p, "goodsId", "缺少商品编号"));
		if (goods == null || !goods.optBoolean("IsOverseas"))
			throw new Failure(8004, "海外商品不存在");
		JSONObject result = (JSONObject) server.endpoint("/app/goods/GetGoodsDetails").handle(p);
		for (String key : DETAILS)
			result.put(key, goods.optString(key));
		return result.put("TaxRate", goods.optDouble("TaxRate", 0)).put("SingleGoodsTax", goods.getDouble("SingleGoodsTax"))
				.put("Freight", goods.getDouble("Freight")).put("TotalSalesVolume", goods.getInt("SalesVolume")).put("Status", goods.optInt("Status", 10));
	}

	/**
	 * 实名认证（海外订单报关用）：真实姓名必填，身份证号须为 15 位数字或 17 位数字加一位数字或 X，否则 Code 2003；
	 * 通过后记入账户，GetUserInfo 随后返回它们
	 */
	Object checkRealInfo(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		String name = Shop.require(p, "realName", "请输入真实姓名").trim();
		String number = Shop.require(p, "documentNumber", "请输入身份证号码").trim().toUpperCase();
		if (!number.matches("\\d{15}|\\d{17}[\\dX]"))
			throw new Failure(2003, "身份证号码格式不正确");
		user.put("RealName", name).put("DocumentNumber", number);
		return new Reply(true, "认证成功");
	}
}
