// Part of the stand-in for the shop's server (stubs/server), which can't be had here.
package cn.dorrivex.wst.server;

import cn.dorrivex.wst.server.ShopServer.Failure;
import cn.dorrivex.wst.server.ShopServer.Reply;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城服务器替身中的账户接口：个人与企业注册，个人与企业资料，登录与支付密码，头像，账目记录，关注列表与取消关注。
 * 个人资料在 Users 行上：NickyName, Gender（1 男、2 女、3 保密）, DateOfBirth（毫秒数）, RealName, Province, City, County（地区名）,
 * DetaildAddress, DocumentTypeName, DocumentNumber；企业资料的键为参数名首字母大写。
 * 账目：消费 Consumptions、钱包 WalletRecords、微赚币 WSBRecords（见 Orders）与积分 ScoreRecords {UserId, GainScore, ConsumeScore,
 * Remarks, HappenTime}，余额在 Users.Wallet、WSB、Score。
 */
class Accounts {

	/** 企业注册的必填参数（与注册表单的检查相同）与其提示 */
	private static final String[][] COMPANY_REQUIRED = { { "linkmanName", "请输入联系人姓名" }, { "linkmanTelephone", "请输入联系人电话" },
			{ "linkmanGender", "请选择联系人性别" }, { "companyName", "请输入公司名称" }, { "province", "请选择省市" }, { "city", "请选择省市" },
			{ "companyAddress", "请输入公司地址" }, { "openingBank", "请选择开户银行" }, { "bankBranch", "请输入开户支行" },
			{ "bankAccount", "请输入银行账号" }, { "bankAccountName", "请输入开户名称" }, { "companyTelephone", "请输入公司电话" } };

	/** 企业资料的其余参数 */
	private static final String[] COMPANY_OPTIONAL = { "linkmanDocType", "linkmanDocNumber", "tariffCode", "mainIndustry", "businessScope",
			"companyEmail", "companyFax", "companyUrl", "zipcode" };

	/** 关注的种类（Follows.Type）及其表、名称、关注数字段 */
	private static final String[][] FOLLOWS = { { "Goods", "Goods", "商品", "CollectionVolume" }, { "Shop", "Shops", "店铺", "ConcernNumber" },
			{ "Market", "Markets", "市场", "ConcernNumber" } };

	private final Shop shop;
	private final ShopServer server;

	Accounts(Shop shop, ShopServer server) {
		this.shop = shop;
		this.server = server;
		server.route("/app/customer/userregister", this::userRegister);
		server.route("/app/customer/companyregister", this::companyRegister);
		server.route("/app/customer/GetUserInfo", this::userInfo);
		server.route("/app/customer/UpdateUserInfo", this::updateUserInfo);
		server.route("/app/customer/GetCompanyInfo", this::companyInfo);
		server.route("/app/customer/UpdateCompanyInfo", this::updateCompanyInfo);
		server.route("/app/customer/ChangePassword", p -> changePassword(p, "Password"));
		server.route("/app/customer/ChangePaymentPassword", p -> changePassword(p, "PaymentPassword"));
		server.route("/app/customer/SetAvatar", this::setAvatar);
		server.route("/app/customer/GetConsumingRecords", this::consumptions);
		server.route("/app/customer/GetEWallet", p -> ledger(p, "WalletRecords", "CurrentBalance", shop.user(p).optDouble("Wallet", 0)));
		server.route("/app/customer/GetWSBRecords", p -> ledger(p, "WSBRecords", "CurrentWSB", shop.user(p).optLong("WSB")));
		server.route("/app/customer/GetScore", p -> ledger(p, "ScoreRecords", "CurrentScore", shop.user(p).optLong("Score")));
		for (int i = 0; i < FOLLOWS.length; i++) {
			String[] follow = FOLLOWS[i];
			String list = i == 0 ? "GetConcernGoods" : "GetConcern" + follow[0] + "s";
			server.route("/app/customer/" + list, p -> follows(p, follow));
			server.route("/app/customer/CancelConcern" + follow[0], p -> cancelFollows(p, follow));
		}
	}

	/** 个人注册：新建 UserType 1 的账户，Data 不带（App 以 Long 接收） */
	Object userRegister(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = newUser(p, 1);
		if (p.containsKey("email"))
			user.put("Email", p.get("email"));
		shop.data.getJSONArray("Users").put(user);
		return new Reply(null, "注册成功");
	}

	/** 企业注册：新建 UserType 2 的账户及其企业资料（键为参数名首字母大写，与 GetCompanyInfo 的字段相同） */
	Object companyRegister(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = newUser(p, 2);
		for (String[] required : COMPANY_REQUIRED)
			user.put(capitalize(required[0]), Shop.require(p, required[0], required[1]));
		int gender = Integer.parseInt(user.getString("LinkmanGender"));
		if (gender < 1 || gender > 3)
			throw new Failure(1005, "请选择联系人性别");
		user.put("LinkmanGender", gender);
		for (String key : COMPANY_OPTIONAL)
			user.put(capitalize(key), p.getOrDefault(key, ""));
		user.put("NickyName", user.getString("CompanyName"));
		shop.data.getJSONArray("Users").put(user);
		return new Reply(null, "注册成功");
	}

	/** 新账户：用户名未被占用，密码与电话必填；支付密码初始与登录密码相同，余额为 0 */
	private JSONObject newUser(Map<String, String> p, int type) throws Failure, JSONException {
		String account = Shop.require(p, "account", "请输入用户名").trim();
		if (shop.find("Users", "Account", account) != null)
			throw new Failure(2004, "该用户名已被注册");
		String password = Shop.require(p, "password", "请输入密码");
		JSONObject user = new JSONObject();
		user.put("UserId", shop.nextId("Users", "UserId", 100000000001L));
		user.put("Account", account).put("Password", password).put("PaymentPassword", password).put("UserType", type);
		user.put("Telephone", Shop.require(p, "telephone", "请输入电话号码")).put("Email", "").put("Avatar", "").put("NickyName", account);
		user.put("Wallet", 0.0).put("WSB", 0).put("Score", 0);
		return user;
	}

	private static String capitalize(String key) {
		return Character.toUpperCase(key.charAt(0)) + key.substring(1);
	}

	/** 个人资料，带我的页头部的头像与订单、关注数 */
	Object userInfo(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		JSONObject result = header(user).put("NickyName", user.optString("NickyName")).put("Gender", user.optInt("Gender", 3))
				.put("DateOfBirth", user.has("DateOfBirth") ? user.get("DateOfBirth") : "");
		for (String key : new String[] { "RealName", "Province", "City", "County", "DetaildAddress", "DocumentTypeName", "DocumentNumber" })
			result.put(key, user.optString(key));
		return result;
	}

	/** 修改个人资料：昵称、性别、出生日期（yyyy-MM-dd，不晚于今天）、省市区（须为地区表中的上下级）与详细地址必填，证件号码可空，有则为 15 或 18 位 */
	Object updateUserInfo(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		String nickyName = Shop.require(p, "nickyName", "请输入昵称");
		int gender = Shop.parseNumber(Shop.require(p, "gender", "请选择性别"));
		if (gender < 1 || gender > 3)
			throw new Failure(6001, "性别有误");
		long birth;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			birth = format.parse(Shop.require(p, "dateOfBirth", "请选择出生日期")).getTime();
		} catch (ParseException e) {
			birth = Long.MAX_VALUE;
		}
		if (birth > System.currentTimeMillis())
			throw new Failure(6002, "出生日期有误");
		String province = Shop.require(p, "province", "请选择所在地区"), city = Shop.require(p, "city", "请选择所在地区");
		String county = Shop.require(p, "county", "请选择所在地区");
		if (shop.area(shop.area(shop.area("0", province), city), county) == null)
			throw new Failure(6003, "所选地区不存在");
		String address = Shop.require(p, "detaildAddress", "请输入详细地址");
		String number = p.getOrDefault("DocumentNumber", "");
		if (!number.isEmpty() && !number.matches("\\d{15}|\\d{17}[\\dXx]"))
			throw new Failure(6004, "证件号码格式有误");
		if (!"1".equals(p.getOrDefault("DocumentTypeId", "1")))
			throw new Failure(6005, "不支持该证件类型");
		user.put("NickyName", nickyName).put("Gender", gender).put("DateOfBirth", birth).put("RealName", p.getOrDefault("realName", ""))
				.put("Province", province).put("City", city).put("County", county).put("DetaildAddress", address).put("DocumentTypeName", "身份证")
				.put("DocumentNumber", number);
		return new Reply(null, "资料已保存");
	}

	/** 企业资料（键与注册参数相同，首字母大写；没有的为 ""，联系人性别为 3 保密），带我的页头部的头像与订单、关注数 */
	Object companyInfo(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = company(p);
		JSONObject result = header(user).put("Telephone", user.optString("Telephone"));
		for (String[] required : COMPANY_REQUIRED)
			result.put(capitalize(required[0]), user.optString(capitalize(required[0])));
		for (String key : COMPANY_OPTIONAL)
			result.put(capitalize(key), user.optString(capitalize(key)));
		return result.put("LinkmanGender", user.optInt("LinkmanGender", 3));
	}

	/** 修改企业资料：必填项与注册相同（联系人性别为 1 到 3），省与市须为地区表中的上下级 */
	Object updateCompanyInfo(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = company(p);
		JSONObject values = new JSONObject().put("Telephone", Shop.require(p, "telephone", "请输入电话号码"));
		for (String[] required : COMPANY_REQUIRED)
			values.put(capitalize(required[0]), Shop.require(p, required[0], required[1]));
		int gender = Shop.parseNumber(values.getString("LinkmanGender"));
		if (gender < 1 || gender > 3)
			throw new Failure(6001, "请选择联系人性别");
		if (shop.area(shop.area("0", values.getString("Province")), values.getString("City")) == null)
			throw new Failure(6003, "所选地区不存在");
		for (String key : COMPANY_OPTIONAL)
			values.put(capitalize(key), p.getOrDefault(key, ""));
		for (Iterator<String> keys = values.keys(); keys.hasNext();) {
			String key = keys.next();
			user.put(key, values.get(key));
		}
		user.put("LinkmanGender", gender).put("NickyName", values.getString("CompanyName"));
		return new Reply(null, "企业资料已保存");
	}

	/** 参数 userId 所指的企业账户 */
	private JSONObject company(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		if (user.getInt("UserType") != 2)
			throw new Failure(6006, "该账户不是企业用户");
		return user;
	}

	/** 我的页头部：{Avatar, OrderNumber, ConcernNumber} */
	private JSONObject header(JSONObject user) throws JSONException {
		String userId = user.getString("UserId");
		return new JSONObject().put("Avatar", user.optString("Avatar")).put("OrderNumber", shop.count("Orders", "UserId", userId))
				.put("ConcernNumber", shop.count("Follows", "UserId", userId));
	}

	/** 修改登录密码（key 为 Password）或支付密码（PaymentPassword）：原密码须相符 */
	Object changePassword(Map<String, String> p, String key) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		String old = Shop.require(p, "oldPassword", "请输入原密码"), password = Shop.require(p, "newPassword", "请输入新密码");
		if (!user.optString(key).equals(old))
			throw new Failure(6010, "原密码错误");
		user.put(key, password);
		return new Reply(null, "密码已修改");
	}

	/** 上传头像：fileData（不在 code 中）为图片文件的 Base64，存为 /img/ 下的新图片并记为账户头像，Data 为其地址 */
	Object setAvatar(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		byte[] image;
		try {
			image = Base64.getDecoder().decode(Shop.require(p, "fileData", "请选择头像图片"));
			if (ImageIO.read(new ByteArrayInputStream(image)) == null)
				image = null;
		} catch (IllegalArgumentException | IOException e) {
			image = null;
		}
		if (image == null)
			throw new Failure(6020, "头像图片无效");
		String path = "/img/avatar-" + user.get("UserId") + "-" + System.currentTimeMillis() + ".jpg";
		server.putImage(path, image);
		user.put("Avatar", server.getHost() + path);
		return new Reply(user.getString("Avatar"), "头像已上传");
	}

	/** 消费记录：{Total, Amount（消费总额）, Records} */
	Object consumptions(Map<String, String> p) throws Failure, JSONException {
		double amount = 0;
		for (JSONObject row : shop.rows("Consumptions", "UserId", shop.user(p).getString("UserId")))
			amount += row.getDouble("Amount");
		return ledger(p, "Consumptions", "Amount", Orders.money(amount));
	}

	/** 账目表 table 中账户的行，新的在前分页（去掉 UserId）：{Total, 当前数额 key: current, Records} */
	private Object ledger(Map<String, String> p, String table, String key, Object current) throws Failure, JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>(shop.rows(table, "UserId", shop.user(p).getString("UserId")));
		String time = table.equals("Consumptions") ? "ConsumptionTime" : "HappenTime";
		Collections.reverse(rows);
		rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong(time)).reversed());
		JSONArray records = new JSONArray();
		for (JSONObject row : Shop.page(rows, p)) {
			JSONObject record = new JSONObject(row.toString());
			record.remove("UserId");
			records.put(record);
		}
		return new JSONObject().put("Total", rows.size()).put(key, current).put("Records", records);
	}

	/** 关注列表：该种类的关注新的在前分页，Data 为 {Total, Goods:[{Id（关注记录）, 商品、店铺或市场的字段}]}（三种都用 Goods 键） */
	Object follows(Map<String, String> p, String[] type) throws Failure, JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject follow : shop.rows("Follows", "UserId", shop.user(p).getString("UserId"))) {
			if (follow.getString("Type").equals(type[0]))
				rows.add(0, follow);
		}
		JSONArray items = new JSONArray();
		for (JSONObject follow : Shop.page(rows, p)) {
			JSONObject target = shop.find(type[1], "Id", follow.getString("TargetId"));
			JSONObject item = new JSONObject().put("Id", follow.get("Id")).put("Image", target.getString("Image"));
			if (type[0].equals("Goods"))
				item.put("GoodsId", target.get("Id")).put("GoodsName", target.getString("GoodsName")).put("Price", target.getDouble("LastestPrice"));
			else if (type[0].equals("Shop"))
				item.put("ShopId", target.get("Id")).put("ShopName", target.getString("Name")).put("ShopOwner", target.getString("Owner"));
			else
				item.put("MarketId", target.get("Id")).put("MarketName", target.getString("Name")).put("Address", target.getString("Address"));
			items.put(item);
		}
		return new JSONObject().put("Total", rows.size()).put("Goods", items);
	}

	/** 取消关注：参数为逗号分隔的关注对象 Id（不是关注记录的 Id），都须已关注；删去这些关注，对象的关注数各减一 */
	Object cancelFollows(Map<String, String> p, String[] type) throws Failure, JSONException {
		String userId = shop.user(p).getString("UserId");
		String key = type[0].toLowerCase() + "IdList";
		List<JSONObject> cancelled = new ArrayList<JSONObject>();
		for (String id : Shop.require(p, key, "请选择要取消关注的" + type[2]).split(",")) {
			JSONObject found = null;
			for (JSONObject follow : shop.rows("Follows", "UserId", userId)) {
				if (follow.getString("Type").equals(type[0]) && follow.getString("TargetId").equals(id.trim()))
					found = follow;
			}
			if (found == null)
				throw new Failure(6040, "您没有关注该" + type[2]);
			if (!cancelled.contains(found))
				cancelled.add(found);
		}
		JSONArray follows = shop.data.getJSONArray("Follows");
		for (int i = follows.length() - 1; i >= 0; i--) {
			if (cancelled.contains(follows.getJSONObject(i)))
				follows.remove(i);
		}
		for (JSONObject follow : cancelled) {
			JSONObject target = shop.find(type[1], "Id", follow.getString("TargetId"));
			target.put(type[3], Math.max(target.getInt(type[3]) - 1, 0));
		}
		return new Reply(null, "已取消关注");
	}
}
