/*
 * Sets up a test's own buyer on both sides. add, order and insert put JSON rows straight into the
 * shop server's in-memory data, which the server answers from. signIn and signOut set the app's
 * stored account and the static BaseApplication.account, so screens act as that user. rows reads
 * the same data back, so a test can check what a request changed. Every call goes through
 * TestServer.start(), so the server exists and its host property is set first.
 */
package cn.dorrivex.wst;

import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.DBHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Buyers of one test class: accounts added to the server's data (password and payment password
 * "pw"), so that a test's carts, addresses, orders and balances are its own.
 */
public class Buyers {

	public static JSONObject add(long userId, String account, double wallet, long wsb) throws Exception {
		JSONObject user = new JSONObject().put("UserId", userId).put("Account", account).put("Password", "pw").put("PaymentPassword", "pw")
				.put("UserType", 1).put("Telephone", "").put("Email", "").put("Avatar", "").put("NickyName", account).put("Wallet", wallet)
				.put("WSB", wsb).put("Score", 0);
		// JSONArray.put keeps this object itself, so later changes to the returned user are seen
		// by the server.
		TestServer.start().shop.data.getJSONArray("Users").put(user);
		return user;
	}

	/**
	 * Signs the buyer in on the app side, as a sign-out and then LoginActivity leave it (the app's
	 * database outlives a test, and a sign-out clears its addresses, cart and orders).
	 */
	public static void signIn(long userId, String account) throws Exception {
		signOut();
		// The account is saved only after signOut's clearAccount, which would otherwise remove it
		// again.
		DBHelper.saveAccount(String.valueOf(userId), account, new JSONObject().put("UserType", 1));
		// The static account is read back from the database, so it holds what the app itself would
		// load.
		BaseApplication.account = DBHelper.getAccount();
	}

	/**
	 * Signs out on the app side, as the Me tab's sign-out leaves it: no account, and none of an
	 * account's addresses, cart and orders (the app's database outlives a test, and a start reads
	 * the account it keeps).
	 */
	public static void signOut() {
		BaseApplication.account = null;
		DBHelper.clearAccount();
		DBHelper.clearAddresses();
		DBHelper.clearShoppingCart();
		DBHelper.clearOrder();
	}

	/** The rows of a table of the server's data whose key has the given text. */
	public static List<JSONObject> rows(String table, String key, Object value) throws Exception {
		return TestServer.start().shop.rows(table, key, String.valueOf(value));
	}

	/**
	 * Adds an order of the server's model: number pieces of one goods at price each, no
	 * deductions yet, from the goods' shop to a fixed receiver; later ids are newer.
	 */
	public static JSONObject order(long id, long userId, int status, String goodsId, double price, int number) throws Exception {
		// The goods row must exist, or get(0) throws. The shop is found by the goods' ShopId, so
		// the order's ShopId and MarketId follow the goods.
		JSONObject goods = rows("Goods", "Id", goodsId).get(0), shop = rows("Shops", "Id", goods.get("ShopId")).get(0);
		JSONObject line = new JSONObject().put("Id", goods.get("Id")).put("GoodsName", goods.get("GoodsName")).put("GroupValue", "")
				.put("SubGroupValue", "").put("Image", goods.get("Image")).put("Url", "").put("Price", price).put("GoodsNumber", number);
		// Status 25 picks PaymentType 10001, and any other status picks 10002. CreateTime rises by
		// 60000 per id step within each 100000 ids: id 100000000005 gives 1717000000000 + 5 ×
		// 60000 = 1717000300000. TotalPrice is price × number, for example 39.0 × 2 = 78.0.
		JSONObject order = new JSONObject().put("Id", id).put("UserId", userId).put("ShopId", shop.get("Id")).put("MarketId", shop.get("MarketId"))
				.put("Status", status).put("PaymentType", status == 25 ? 10001 : 10002).put("DeliveryType", 1).put("CreateTime", 1717000000000L + id % 100000 * 60000)
				.put("ReceiverName", "收货人").put("Mobile", "13900000000").put("DetailedAddress", "北京市 北京市 朝阳区 建国路 1 号")
				.put("InvoiceInfo", "发票内容：不开发票").put("TotalPrice", price * number).put("Freight", 0.0).put("TaxAmount", 0.0)
				.put("PayByWallet", 0.0).put("PayByWSB", 0.0).put("AppVersion", "").put("Goods", new JSONArray().put(line));
		TestServer.start().shop.data.getJSONArray("Orders").put(order);
		return order;
	}

	/** Adds rows (JSON texts) to a table of the server's data. */
	public static void insert(String table, String... rows) throws Exception {
		JSONObject data = TestServer.start().shop.data;
		// A table the data lacks is created empty, so rows can be added to tables the seed never
		// had.
		if (!data.has(table))
			data.put(table, new JSONArray());
		for (String row : rows)
			data.getJSONArray(table).put(new JSONObject(row));
	}
}
