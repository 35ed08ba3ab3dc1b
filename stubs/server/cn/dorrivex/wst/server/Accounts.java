package cn.dorrivex.wst.server;

import cn.dorrivex.wst.server.ShopServer.Failure;
import cn.dorrivex.wst.server.ShopServer.Reply;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城服务器替身中的账户接口：个人与企业注册。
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

	private final Shop shop;

	Accounts(Shop shop, ShopServer server) {
		this.shop = shop;
		server.route("/app/customer/userregister", this::userRegister);
		server.route("/app/customer/companyregister", this::companyRegister);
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
		if (gender < 1 || gender > 2)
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
}
