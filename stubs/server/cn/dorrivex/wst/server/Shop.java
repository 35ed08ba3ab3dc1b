package cn.dorrivex.wst.server;

import cn.dorrivex.wst.server.ShopServer.Failure;
import cn.dorrivex.wst.server.ShopServer.Reply;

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

	/** 检查版本：低于最新版本时返回安装包地址，否则为 "" */
	Object checkVersion(Map<String, String> p) throws Failure, JSONException {
		JSONObject latest = data.getJSONObject("Version").optJSONObject(require(p, "os", "缺少系统类型"));
		if (latest == null)
			throw new Failure(2002, "不支持的系统类型");
		String version = require(p, "version", "缺少版本号");
		return compareVersion(latest.getString("Version"), version) > 0 ? latest.getString("Url") : "";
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
	JSONObject find(String table, String key, String value) {
		JSONArray rows = data.optJSONArray(table);
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (value.equals(row.optString(key)))
				return row;
		}
		return null;
	}

	/** 表 table 中 key 的文本值等于 value 的行数 */
	long count(String table, String key, String value) {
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
			int m = i < x.length ? parse(x[i]) : 0, n = i < y.length ? parse(y[i]) : 0;
			if (m != n)
				return Integer.compare(m, n);
		}
		return 0;
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
