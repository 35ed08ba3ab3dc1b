package cn.dorrivex.wst;

import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.DBHelper;

import java.util.ArrayList;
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
		TestServer.start().shop.data.getJSONArray("Users").put(user);
		return user;
	}

	/** Signs the buyer in on the app side, as LoginActivity leaves it. */
	public static void signIn(long userId, String account) throws Exception {
		DBHelper.saveAccount(String.valueOf(userId), account, new JSONObject().put("UserType", 1));
		BaseApplication.account = DBHelper.getAccount();
	}

	/** The rows of a table of the server's data whose key has the given text. */
	public static List<JSONObject> rows(String table, String key, Object value) throws Exception {
		JSONArray rows = TestServer.start().shop.data.optJSONArray(table);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key)))
				found.add(rows.getJSONObject(i));
		}
		return found;
	}

	/** Adds rows (JSON texts) to a table of the server's data. */
	public static void insert(String table, String... rows) throws Exception {
		JSONObject data = TestServer.start().shop.data;
		if (!data.has(table))
			data.put(table, new JSONArray());
		for (String row : rows)
			data.getJSONArray(table).put(new JSONObject(row));
	}
}
