// Part of the stand-in for the shop's server (stubs/server), which can't be had here.
package cn.dorrivex.wst.server;

import cn.dorrivex.wst.server.ShopServer.Failure;
import cn.dorrivex.wst.server.ShopServer.Reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城服务器的替身（stand-in for the shop's server）中的数据与接口处理：
 * data 为种子文件 seed.json 载入后的内存数据，各接口在其上查询和修改。
 */
public class Shop {

	public final JSONObject data;

	Shop(JSONObject data, ShopServer server) {
		this.data = data;
		server.route("/app/home/index", this::home);
		server.route("/app/customer/login", this::login);
		server.route("/app/basic/CheckVersion", this::checkVersion);
		server.route("/app/basic/GetAreas", this::areas);
		server.route("/app/basic/AboutWST", p -> data.getString("About"));
		server.route("/app/goods/getcatalogues", p -> new JSONArray(rows("Catalogues", "ParentId", require(p, "parentId", "缺少上级分类"))));
		new Accounts(this, server);
		new Orders(this, server);
		new Catalogues(this, server);
		new Addresses(this, server);
		new Goods(this, server);
		new Services(this, server);
		new Reviews(this, server);
		new Overseas(this, server);
	}

	/** 首页：广告与模块，模块中的商品由商品 Id 取出 */
	Object home(Map<String, String> p) throws JSONException {
		JSONObject result = new JSONObject();
		result.put("Banners", data.getJSONObject("Banners").getJSONArray("Home"));
		result.put("Modules", modules("Home"));
		return result;
	}

	/** 登录：用户名与密码须与某个账户相符 */
	Object login(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = find("Users", "Account", require(p, "account", "请输入用户名"));
		if (user == null || !user.getString("Password").equals(require(p, "password", "请输入密码")))
			throw new Failure(2001, "用户名或密码错误");
		JSONObject result = new JSONObject();
		result.put("UserId", user.get("UserId"));
		result.put("UserType", user.getInt("UserType"));
		result.put("Avatar", user.getString("Avatar"));
		result.put("OrderNumber", count("Orders", "UserId", user.getString("UserId")));
		result.put("ConcernNumber", count("Follows", "UserId", user.getString("UserId")));
		return new Reply(result, "登录成功");
	}

	/** 检查版本：低于最新版本时返回其安装包地址（/download/ 下由服务器提供），否则为 "" */
	Object checkVersion(Map<String, String> p) throws Failure, JSONException {
		JSONObject latest = data.getJSONObject("Version").optJSONObject(require(p, "os", "缺少系统类型"));
		if (latest == null)
			throw new Failure(2002, "不支持的系统类型");
		String version = require(p, "version", "缺少版本号");
		return compareVersion(latest.getString("Version"), version) > 0 ? latest.getString("Url") : "";
	}

	/** 下级地区：areaCode 为 "0" 时是各省，否则是该地区的下一级（区县没有下级，为空） */
	Object areas(Map<String, String> p) throws Failure, JSONException {
		String code = require(p, "areaCode", "缺少地区代码");
		if (!"0".equals(code) && find("Areas", "AreaCode", code) == null)
			throw new Failure(2006, "地区不存在");
		JSONArray result = new JSONArray();
		for (JSONObject area : rows("Areas", "ParentCode", code))
			result.put(new JSONObject().put("AreaCode", area.getString("AreaCode")).put("AreaName", area.getString("AreaName"))
					.put("Level", area.getInt("Level")));
		return result;
	}

	/** 上级地区 parentCode（省为 "0"）之下名为 name 的地区的代码，没有时（上级为 null 时也是）为 null */
	String area(String parentCode, String name) throws JSONException {
		for (JSONObject area : rows("Areas", "ParentCode", String.valueOf(parentCode))) {
			if (area.getString("AreaName").equals(name))
				return area.getString("AreaCode");
		}
		return null;
	}

	/** 参数 userId 所指的账户，不存在时失败 */
	JSONObject user(Map<String, String> p) throws Failure {
		JSONObject user = find("Users", "UserId", require(p, "userId", "请先登录"));
		if (user == null)
			throw new Failure(2005, "用户不存在");
		return user;
	}

	/** 商品列表中的一项：{Id, GoodsName, Image, Url, Price, DiscountPrice（现价）, SalesVolume, CollectionVolume, PutOnSaleTime, MarketId, MarketName} */
	JSONObject listItem(JSONObject goods) throws JSONException {
		JSONObject market = find("Markets", "Id", find("Shops", "Id", goods.getString("ShopId")).getString("MarketId"));
		return new JSONObject().put("Id", goods.get("Id")).put("GoodsName", goods.getString("GoodsName")).put("Image", goods.getString("Image"))
				.put("Url", goods.optString("GoodsUrl")).put("Price", goods.getDouble("Price")).put("DiscountPrice", goods.getDouble("LastestPrice"))
				.put("SalesVolume", goods.getInt("SalesVolume")).put("CollectionVolume", goods.getInt("CollectionVolume"))
				.put("PutOnSaleTime", goods.getLong("PutOnSaleTime")).put("MarketId", market.get("Id")).put("MarketName", market.getString("Name"));
	}

	/** 商品 Id 或系列子商品 Id（SubGoodsId）所指的 {商品, 子商品}；子商品为 null 表示普通商品，都找不到时为 null */
	JSONObject[] goods(String id) throws JSONException {
		JSONArray goods = data.getJSONArray("Goods");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject item = goods.getJSONObject(i);
			if (id.equals(item.getString("Id")))
				return new JSONObject[] { item, null };
			JSONArray items = item.has("Groups") ? item.getJSONObject("Groups").getJSONArray("Items") : new JSONArray();
			for (int j = 0; j < items.length(); j++) {
				if (id.equals(items.getJSONObject(j).getString("SubGoodsId")))
					return new JSONObject[] { item, items.getJSONObject(j) };
			}
		}
		return null;
	}

	/** 表 table 的新 Id：现有最大 Id 加一，表为空时为 first */
	long nextId(String table, String key, long first) throws JSONException {
		long id = first - 1;
		for (JSONObject row : rows(table, null, null))
			id = Math.max(id, row.getLong(key));
		return id + 1;
	}

	/** 表 table 中 key 的文本值等于 value 的各行（key 为 null 时为全部行），表不存在时先建空表 */
	public List<JSONObject> rows(String table, String key, String value) throws JSONException {
		if (!data.has(table))
			data.put(table, new JSONArray());
		JSONArray rows = data.getJSONArray(table);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			if (key == null || value.equals(rows.getJSONObject(i).optString(key)))
				result.add(rows.getJSONObject(i));
		}
		return result;
	}

	/** 模块集合 name 的模块，Goods 由商品 Id 换成 {Id, Name, Price, Description, Image} */
	JSONArray modules(String name) throws JSONException {
		JSONArray modules = data.getJSONObject("Modules").getJSONArray(name);
		JSONArray result = new JSONArray();
		for (int i = 0; i < modules.length(); i++) {
			JSONObject module = modules.getJSONObject(i);
			JSONArray ids = module.getJSONArray("Goods");
			JSONArray goods = new JSONArray();
			for (int j = 0; j < ids.length(); j++) {
				JSONObject item = find("Goods", "Id", ids.getString(j));
				goods.put(new JSONObject().put("Id", item.get("Id")).put("Name", item.getString("GoodsName"))
						.put("Price", item.getDouble("LastestPrice")).put("Description", item.getString("Description"))
						.put("Image", item.getString("Image")));
			}
			result.put(new JSONObject().put("Title", module.getString("Title")).put("TypeId", module.getInt("TypeId")).put("Goods", goods));
		}
		return result;
	}

	/** 表 table 中 key 的文本值等于 value 的第一行，没有时为 null */
	public JSONObject find(String table, String key, String value) {
		JSONArray rows = data.optJSONArray(table);
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (value.equals(row.optString(key)))
				return row;
		}
		return null;
	}

	/** 表 table 中 key 的文本值等于 value 的行数 */
	public long count(String table, String key, String value) {
		JSONArray rows = data.optJSONArray(table);
		long count = 0;
		for (int i = 0; rows != null && i < rows.length(); i++) {
			if (value.equals(rows.optJSONObject(i).optString(key)))
				count++;
		}
		return count;
	}

	/** 必填参数，缺少（App 不发送空值）时以 message 失败 */
	static String require(Map<String, String> p, String key, String message) throws Failure {
		String value = p.get(key);
		if (value == null || value.isEmpty() || "null".equals(value))
			throw new Failure(1005, message);
		return value;
	}

	/** 按点分数字比较版本号 */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? parseNumber(x[i]) : 0, n = i < y.length ? parseNumber(y[i]) : 0;
			if (m != n)
				return Integer.compare(m, n);
		}
		return 0;
	}

	/** rows 中第 pageIndex 页（从 0 起，缺省 0）的 pageSize 行（缺省 10），分页参数有误时失败 */
	static <T> List<T> page(List<T> rows, Map<String, String> p) throws Failure {
		int index = parseNumber(p.getOrDefault("pageIndex", "0")), size = parseNumber(p.getOrDefault("pageSize", "10"));
		if (index < 0 || size < 1)
			throw new Failure(1006, "分页参数有误");
		return rows.subList(Math.min(index * size, rows.size()), Math.min(index * size + size, rows.size()));
	}

	/** 整数参数，格式不对时为 -1 */
	static int parseNumber(String number) {
		try {
			return Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
