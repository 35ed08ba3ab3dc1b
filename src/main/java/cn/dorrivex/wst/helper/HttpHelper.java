/*
 * Builds, encrypts, signs and sends every request the app makes to the mall server, then turns the
 * server's JSON reply back into typed results. Each endpoint method fills a HashMap of named
 * values and passes it to sendGet or sendPost. send flattens that map into "key=value" text,
 * encrypts it with AES_KEY in getCode, signs the encrypted text with SECRET in getSign, and sends
 * only the two body parameters code and sign through a new xUtils HttpUtils. Replies arrive on a
 * CallBack, which reads Code, Message and Data and calls the abstract onSuccess or onFailure. A
 * few static helpers also map returned JSON arrays into Nearby and category objects.
 */
package cn.dorrivex.wst.helper;

import android.util.Base64;

import cn.dorrivex.wst.constant.OrderBy;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.LevelOneCategory;
import cn.dorrivex.wst.dao.LevelTwoCategory;
import cn.dorrivex.wst.dao.Nearby;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpHelper {
	/**
	 * Base URL put in front of every endpoint path. It is read once, when the class loads, from
	 * the JVM system property wst.host, and the default is used when the property is unset, so
	 * setting the property afterwards does not change requests.
	 */
	public static final String HOST = System.getProperty("wst.host", "http://www.mall.example");
	/**
	 * Put directly in front of the encrypted code, with no separator, before hashing in getSign,
	 * so the sign changes whenever either this value or the code changes.
	 */
	public static final String SECRET = "YOUR_SIGN_SECRET";
	/**
	 * Key passed to AESHelper.encrypt for every request in getCode; changing it changes every code
	 * and, through getSign, every sign as well.
	 */
	public static final String AES_KEY = "YOUR_AES_KEY";

	/**
	 * 将非空参数拼接为 "key=value" 串并用 AES 加密
	 */
	public static String getCode(HashMap<String, Object> map) {
		// Every kept entry is written with a two-character "#?" prefix, so the first prefix is cut
		// off later. Entries whose value is exactly "" are dropped here. A null value passes the
		// check and is formatted by %s as the text "null", e.g. a null email becomes "email=null".
		StringBuffer buffer = new StringBuffer();
		// HashMap iteration order is unspecified, so pairs can appear in any order: {account=a,
		// password=b} may give "#?account=a#?password=b" or "#?password=b#?account=a" before
		// encryption.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (!"".equals(entry.getValue())) {
				buffer.append(String.format("#?%s=%s", entry.getKey(), entry.getValue()));
			}
		}
		// Stays "" and is returned as is when anything in the try throws, so a failure in
		// encryption or in the substring step yields an empty code rather than an exception to the
		// caller.
		String code = "";
		try {
			// substring(2) drops the leading "#?", so "#?account=a#?password=b" becomes
			// "account=a#?password=b". When no entry survived the filter, as with the single
			// ("","") entry used by home, market, shop, goods and aboutWST, the buffer is empty,
			// substring(2) throws inside the try, and code remains "".
			code = AESHelper.encrypt(buffer.substring(2), AES_KEY);
		} catch (Exception e) {
		}
		return code;
	}

	/**
	 * The digest input is SECRET followed directly by the already encrypted code, so the sign can
	 * only be computed after getCode has finished; StringHelper.toMD5 produces the returned text.
	 */
	public static String getSign(String code) {
		return StringHelper.toMD5(SECRET + code);
	}

	/**
	 * Builds the only two body parameters a request carries. code is computed first because sign
	 * is derived from it. The plain map values are never added to params, so the server sees them
	 * only inside the encrypted code.
	 */
	public static RequestParams getRequestParams(HashMap<String, Object> map) {
		String code = getCode(map);
		String sign = getSign(code);
		// Both prints go to standard output on every request and show the encrypted code and its
		// sign, not the map values.
		System.out.println("HttpHelper.code = " + code);
		System.out.println("HttpHelper.sign = " + sign);
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", code);
		params.addBodyParameter("sign", sign);
		return params;
	}

	/**
	 * Differs from sendPost only in the HTTP method. Both build the same code and sign
	 * RequestParams from the map.
	 */
	public static void sendGet(String url, HashMap<String, Object> map, RequestCallBack<String> callBack) {
		send(url, map, HttpRequest.HttpMethod.GET, callBack);
	}

	public static void sendPost(String url, HashMap<String, Object> map, RequestCallBack<String> callBack) {
		send(url, map, HttpRequest.HttpMethod.POST, callBack);
	}

	/**
	 * Logs only the key set of the map, not its values. It then builds the signed params and hands
	 * them to the RequestParams overload. The map must be non-null, since keySet is read before
	 * anything else.
	 */
	public static void send(String url, HashMap<String, Object> map, HttpRequest.HttpMethod method, RequestCallBack<String> callBack) {
		System.out.println("url = " + url);
		System.out.println("map = " + map.keySet());
		System.out.println("method = " + method.toString());
		RequestParams params = getRequestParams(map);
		HttpHelper.send(url, params, method, callBack);
	}

	public static void send(String url, RequestParams params, HttpRequest.HttpMethod method, RequestCallBack<String> callBack) {
		// A new HttpUtils is made for every request, with 60 * 1000 = 60000 ms passed to its
		// constructor as the timeout.
		HttpUtils http = new HttpUtils(60 * 1000);
		// Sets a cache expiry of 1000 * 0 = 0 ms, so a cached reply is never still fresh when the
		// next request with the same URL is made.
		http.configCurrentHttpCacheExpiry(1000 * 0);
		// Returns without waiting for the reply. The outcome is delivered later to callBack; for a
		// CallBack subclass that means its typed onSuccess or its int-coded onFailure.
		http.send(method, url, params, callBack);
	}

	/**
	 * 首页
	 * 
	 * @param callBack
	 */
	public static void home(CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The only entry has an empty value, so getCode drops it and the request goes out with an
		// empty code and a sign over SECRET alone.
		map.put("", "");
		sendGet(HOST + "/app/home/index", map, callBack);
	}

	/**
	 * 精彩市场
	 * 
	 * @param callBack
	 */
	public static void market(CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Same single ("","") entry as home, so no field reaches the encrypted code.
		map.put("", "");
		sendGet(HOST + "/app/home/market", map, callBack);
	}

	/**
	 * 精彩店铺
	 * 
	 * @param callBack
	 */
	public static void shop(CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Same single ("","") entry as home, so no field reaches the encrypted code.
		map.put("", "");
		sendGet(HOST + "/app/home/shop", map, callBack);
	}

	/**
	 * 精彩商品
	 * 
	 * @param callBack
	 */
	public static void goods(CallBack<JSONArray> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Same single ("","") entry as home; the reply's Data is expected to be a JSON array for
		// CallBack<JSONArray>.
		map.put("", "");
		sendGet(HOST + "/app/home/goods", map, callBack);
	}

	/**
	 * 用户注册
	 * 
	 * @param account
	 * @param password
	 * @param telephone
	 * @param email
	 * @param callBack
	 */
	public static void userregister(String account, String password, String telephone, String email, CallBack<Long> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("password", password);
		map.put("telephone", telephone);
		map.put("email", email);
		// CallBack<Long> expects a numeric Data. A small value that the JSON parser returns as
		// Integer is widened to Long inside CallBack.onSuccess before it reaches the caller.
		sendPost(HOST + "/app/customer/userregister", map, callBack);
	}

	/**
	 * 企业注册
	 * 
	 * @param account
	 * @param password
	 * @param telephone
	 * @param linkmanName
	 * @param linkmanTelephone
	 * @param linkmanGender
	 * @param linkmanDocType
	 * @param linkmanDocNumber
	 * @param companyName
	 * @param province
	 * @param city
	 * @param companyAdress
	 * @param openingBank
	 * @param bankBranch
	 * @param bankAccount
	 * @param bankAccountName
	 * @param tariffCode
	 * @param mainIndustry
	 * @param businessScope
	 * @param companyTelephone
	 * @param companyEmail
	 * @param companyFax
	 * @param companyUrl
	 * @param zipcode
	 * @param callBack
	 */
	public static void companyregister(String account, String password, String telephone, String linkmanName, String linkmanTelephone, int linkmanGender, String linkmanDocType, String linkmanDocNumber, String companyName, String province, String city, String companyAdress, String openingBank, String bankBranch, String bankAccount, String bankAccountName, String tariffCode, String mainIndustry, String businessScope, String companyTelephone, String companyEmail, String companyFax, String companyUrl, String zipcode, RequestCallBack<String> callBack) {
		// linkmanGender is an int, boxed and formatted by %s, so 1 is sent as "gender"-style text
		// "1". Every other field is sent as given, and any exact "" value is dropped later by
		// getCode.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("password", password);
		map.put("telephone", telephone);
		map.put("linkmanName", linkmanName);
		map.put("linkmanTelephone", linkmanTelephone);
		map.put("linkmanGender", linkmanGender);
		map.put("linkmanDocType", linkmanDocType);
		map.put("linkmanDocNumber", linkmanDocNumber);
		map.put("companyName", companyName);
		map.put("province", province);
		map.put("city", city);
		// The parameter spelled companyAdress is sent under the key companyAddress.
		map.put("companyAddress", companyAdress);
		map.put("openingBank", openingBank);
		map.put("bankBranch", bankBranch);
		map.put("bankAccount", bankAccount);
		map.put("bankAccountName", bankAccountName);
		map.put("tariffCode", tariffCode);
		map.put("mainIndustry", mainIndustry);
		map.put("businessScope", businessScope);
		map.put("companyTelephone", companyTelephone);
		map.put("companyEmail", companyEmail);
		map.put("companyFax", companyFax);
		map.put("companyUrl", companyUrl);
		map.put("zipcode", zipcode);
		// callBack is a plain RequestCallBack<String>, not a CallBack, so the caller gets the raw
		// reply body and must read Code, Message and Data itself.
		sendPost(HOST + "/app/customer/companyregister", map, callBack);
	}

	/**
	 * 登录
	 * 
	 * @param account
	 * @param password
	 * @param callBack
	 */
	public static void login(String account, String password, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("password", password);
		// Sent as GET, but account and password still travel only inside the encrypted code, never
		// as separate parameters.
		sendGet(HOST + "/app/customer/login", map, callBack);
	}

	/**
	 * 根据上级分类获取商品分类
	 * 
	 * @param parentId
	 * @param callBack
	 */
	public static void getCatalogues(String parentId, CallBack<JSONArray> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("parentId", parentId);
		sendGet(HOST + "/app/goods/getcatalogues", map, callBack);
	}

	/**
	 * 
	 * @param id
	 * @param filters
	 * @param orderBy
	 * @param pageIndex
	 * @param isOverseas
	 * @param callBack
	 */
	public static void search(String id, String filters, String orderBy, int pageIndex, boolean isOverseas, CallBack<JSONObject> callBack) {
		// isOverseas chooses between two endpoints that take the same parameters.
		String url = HOST + (isOverseas ? "/app/haitaoGoods/CatalogueGoodsSearch" : "/app/goods/search");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("catalogueId", id);
		map.put("filters", filters);
		map.put("orderBy", orderBy);
		map.put("pageIndex", pageIndex);
		// pageSize is fixed at 100, so callers choose only pageIndex.
		map.put("pageSize", 100);
		sendGet(url, map, callBack);
	}

	/**
	 * 获取购物车商品
	 * 
	 * @param userId
	 * @param callBack
	 */
	public static void getShoppingCart(String userId, CallBack<JSONArray> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		sendGet(HOST + "/app/order/GetShoppingCart", map, callBack);
	}

	/**
	 * 获取收货地址
	 * 
	 * @param userId
	 * @param callBack
	 */
	public static void getAddresses(String userId, CallBack<JSONArray> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		sendGet(HOST + "/app/customer/getaddresses", map, callBack);
	}

	/**
	 * 获取区域
	 * 
	 * @param areaCode
	 * @param callback
	 */
	public static void getAreas(String areaCode, CallBack<JSONArray> callback) {
		// Uses 1 as the dataType for callers that have only an area code.
		getAreas(areaCode, 1, callback);
	}

	/**
	 * 获取省市区文本或数据
	 * 
	 * @param code
	 *            区域代码
	 * @param type
	 *            请求数据的类型(dataType)
	 * @param callback
	 */
	public static void getAreas(String code, int type, CallBack<JSONArray> callback) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("areaCode", code);
		map.put("dataType", type);
		// code is sent under the key areaCode and type under dataType.
		sendGet(HOST + "/app/basic/GetAreas", map, callback);
	}

	/**
	 * 收货地址添加
	 * 
	 * @param userId
	 * @param receiverName
	 * @param province
	 * @param city
	 * @param county
	 * @param detailedAddress
	 * @param mobile
	 * @param telephone
	 * @param email
	 * @param addressAliasName
	 * @param callBack
	 */
	public static void addAddress(String userId, String receiverName, String province, String city, String county, String detailedAddress, String mobile, String telephone, String email, String addressAliasName, CallBack<Long> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("receiverName", receiverName);
		map.put("province", province);
		map.put("city", city);
		map.put("county", county);
		map.put("detailedAddress", detailedAddress);
		map.put("mobile", mobile);
		map.put("telephone", telephone);
		// Only an exact "" leaves email or addressAliasName out. null is still put, and getCode
		// then writes it as "email=null" or "addressAliasName=null".
		if (!"".equals(email)) {
			map.put("email", email);
		}
		if (!"".equals(addressAliasName)) {
			map.put("addressAliasName", addressAliasName);
		}
		sendPost(HOST + "/app/customer/AddAddress", map, callBack);
	}

	/**
	 * 编辑收货地址
	 * 
	 * @param userId
	 * @param deliveryAddressId
	 * @param receiverName
	 * @param province
	 * @param city
	 * @param county
	 * @param detailedAddress
	 * @param mobile
	 * @param telephone
	 * @param email
	 * @param addressAliasName
	 * @param callBack
	 */
	public static void updateAddress(String userId, String deliveryAddressId, String receiverName, String province, String city, String county, String detailedAddress, String mobile, String telephone, String email, String addressAliasName, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("deliveryAddressId", deliveryAddressId);
		map.put("receiverName", receiverName);
		map.put("province", province);
		map.put("city", city);
		map.put("county", county);
		map.put("detailedAddress", detailedAddress);
		map.put("mobile", mobile);
		map.put("telephone", telephone);
		// Same rule as addAddress: an exact "" omits the key, while null is sent as the text
		// "null".
		if (!"".equals(email)) {
			map.put("email", email);
		}
		if (!"".equals(addressAliasName)) {
			map.put("addressAliasName", addressAliasName);
		}
		// deliveryAddressId chooses which stored address the other fields replace.
		sendPost(HOST + "/app/customer/UpdateAddress", map, callBack);
	}

	/**
	 * 获取商品详情
	 * 
	 * @param goodsId
	 * @param callBack
	 */
	public static void getGoodsDetails(String goodsId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", goodsId);
		sendGet(HOST + "/app/goods/GetGoodsDetails", map, callBack);
	}

	/**
	 * 市场详情
	 * 
	 * @param marketId
	 * @param callBack
	 */
	public static void getMarketDetails(String marketId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("marketId", marketId);
		sendGet(HOST + "/app/market/GetMarketDetails", map, callBack);
	}

	/**
	 * 关注市场
	 * 
	 * @param userId
	 * @param marketId
	 * @param callBack
	 */
	public static void concernMarket(String userId, String marketId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("marketId", marketId);
		sendPost(HOST + "/app/customer/ConcernMarket", map, callBack);
	}

	/**
	 * 关注商品
	 * 
	 * @param userId
	 * @param goodsId
	 * @param callBack
	 */
	public static void concernGoods(String userId, String goodsId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("goodsId", goodsId);
		sendPost(HOST + "/app/customer/ConcernGoods", map, callBack);
	}

	/**
	 * 获取商品的评价
	 * 
	 * @param goodsId
	 * @param evaluateType
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getGoodsEvaluates(String goodsId, int evaluateType, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", goodsId);
		map.put("evaluateType", evaluateType);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		// evaluateType, pageIndex and pageSize are boxed ints and are sent as their decimal text.
		sendGet(HOST + "/app/goods/GetGoodsEvaluates", map, callBack);
	}

	/**
	 * 获取店铺信息
	 * 
	 * @param shopId
	 * @param callBack
	 */
	public static void getShopDetails(String shopId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("shopId", shopId);
		sendGet(HOST + "/app/shop/GetShopDetails", map, callBack);
	}

	/**
	 * 获取店铺分类商品
	 * 
	 * @param shopId
	 * @param groupId
	 * @param pageSize
	 * @param pageIndex
	 * @param callBack
	 */
	public static void getALLGoods(String shopId, long groupId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		// Passes null keywords, so searchGoods leaves the keywords key out and the request lists
		// the shop group without a keyword filter. pageIndex and pageSize are forwarded in that
		// order.
		searchGoods(shopId, groupId, null, pageIndex, pageSize, callBack);
	}

	/**
	 * 店铺搜索商品
	 * 
	 * @param shopId
	 * @param groupId
	 * @param keywords
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void searchGoods(String shopId, long groupId, String keywords, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("shopId", shopId);
		map.put("groupId", groupId);
		// A null keyword is left out here. An exact "" would be put but then dropped by getCode,
		// so both give the same request.
		if (keywords != null) {
			map.put("keywords", keywords);
		}
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/shop/SearchGoods", map, callBack);
	}

	/**
	 * 店铺搜索商品
	 * 
	 * @param shopId
	 * @param callBack
	 */
	public static void searchGoods(String shopId, OrderBy orderBy, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("shopId", shopId);
		// Sends the enum's toString form. A null orderBy throws NullPointerException before any
		// request is made.
		map.put("orderBy", orderBy.toString());
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/shop/SearchGoods", map, callBack);
	}

	/**
	 * 关注店铺
	 * 
	 * @param userId
	 * @param shopId
	 * @param callBack
	 */
	public static void concernShop(String userId, String shopId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("shopId", shopId);
		sendPost(HOST + "/app/customer/ConcernShop", map, callBack);
	}

	/**
	 * 清空购物车
	 * 
	 * @param userId
	 * @param callBack
	 */
	public static void clearCart(String userId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		sendPost(HOST + "/app/order/ClearCart", map, callBack);
	}

	/**
	 * 将商品从购物车删除
	 * 
	 * @param userId
	 * @param goodsCartIds
	 * @param callBack
	 */
	public static void removeGoodsFromCart(String userId, String goodsCartIds, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("goodsCartIds", goodsCartIds);
		sendPost(HOST + "/app/order/RemoveGoodsFromCart", map, callBack);
	}

	/**
	 * 向购物车添加单个商品
	 * 
	 * @param userId
	 * @param goodsId
	 * @param number
	 * @param callBack
	 */
	public static void addGoodsToCart(String userId, String goodsId, long number, CallBack<Integer> callBack) {
		HashMap<Object, String> goodsList = new HashMap<Object, String>();
		// Wraps one goods id and count in a one-entry map, with the count as decimal text. For
		// example, goodsId "88" and number 3 give {88=3}, and makeGoodsList then turns that into
		// "88|3".
		goodsList.put(String.valueOf(goodsId), String.valueOf(number));
		addGoodsToCart(userId, goodsList, callBack);
	}

	/**
	 * 向购物车添加商品
	 * 
	 * @param userId
	 * @param goodsList
	 * @param callBack
	 */
	public static void addGoodsToCart(String userId, HashMap<Object, String> goodsList, CallBack<Integer> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// An empty goodsList map makes makeGoodsList return null, and getCode then sends
		// "goodsList=null".
		map.put("goodsList", makeGoodsList(goodsList));
		sendPost(HOST + "/app/order/AddGoodsToCart", map, callBack);
	}

	/**
	 * 拼接为 "id|数量&id|数量" 格式，列表为空时返回 null
	 */
	private static String makeGoodsList(HashMap<Object, String> goodsList) {
		// Each entry becomes "&id|count". For example, {101=2, 205=1} builds "&101|2&205|1", in
		// HashMap order.
		StringBuffer buffer = new StringBuffer();
		for (Map.Entry<Object, String> entry : goodsList.entrySet()) {
			buffer.append(String.format("&%s|%s", entry.getKey(), entry.getValue()));
		}
		// Drops the leading "&", giving "101|2&205|1". An empty map leaves length 0 and returns
		// null rather than "".
		return buffer.length() > 0 ? buffer.substring(1) : null;
	}

	/**
	 * 更新购物车商品数量&goodsList 定义同 AddGoodsToCart
	 */
	public static void updateGoodsNumberToCart(String userId, HashMap<Object, String> goodsList, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// Uses the same encoding as AddGoodsToCart, so each value here is the new count for its
		// goods id.
		map.put("goodsList", makeGoodsList(goodsList));
		sendPost(HOST + "/app/order/UpdateGoodsNumberToCart", map, callBack);
	}

	/**
	 * 提交订单
	 * 
	 * @param userId
	 * @param deliveryAddressId
	 * @param paymentType
	 * @param deliveryType
	 * @param invoiceType
	 * @param invoiceTitle
	 * @param invoiceContent
	 * @param goodsList
	 * @param appVersion
	 * @param IsOverseas
	 *            是不是海淘订单
	 * @param callBack
	 */
	public static void submitOrder(String userId, long deliveryAddressId, int paymentType, int deliveryType, int invoiceType, String invoiceTitle, int invoiceContent, String goodsList, String appVersion, boolean IsOverseas, CallBack<JSONArray> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("deliveryAddressId", deliveryAddressId);
		map.put("paymentType", paymentType);
		map.put("deliveryType", deliveryType);
		map.put("invoiceContent", invoiceContent);
		// invoiceType and invoiceTitle are sent only when invoiceContent is above 1. For
		// invoiceContent 0 or 1 they are left out even when they are set.
		if (invoiceContent > 1) {
			map.put("invoiceType", invoiceType);
			map.put("invoiceTitle", invoiceTitle);
		}
		// goodsList is passed through as given text; it is not built with makeGoodsList here.
		map.put("goodsList", goodsList);
		map.put("appVersion", appVersion);
		// The key uses a capital I, as the parameter does, unlike the isOverseas flag elsewhere,
		// which only chooses a URL.
		map.put("IsOverseas", IsOverseas);
		sendPost(HOST + "/app/order/SubmitOrder", map, callBack);
	}

	/**
	 * 查找附近市场
	 * 
	 * @param longitude
	 * @param latitude
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void findNearbyMarkets(double longitude, double latitude, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Doubles are formatted with %s through their toString, so 121.5 is sent as "121.5".
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/market/FindNearbyMarkets", map, callBack);
	}

	/**
	 * 查找附近店铺
	 * 
	 * @param longitude
	 * @param latitude
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void findNearbyShops(double longitude, double latitude, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/shop/FindNearbyShops", map, callBack);
	}

	/**
	 * 摇一摇
	 * 
	 * @param userId
	 * @param callBack
	 */
	public static void shakeForWSB(String userId, CallBack<Integer> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// CallBack<Integer> expects Data to be a JSON integer. Any other type fails when the
		// subclass receives it and is reported as onFailure 1003.
		sendGet(HOST + "/app/customer/ShakeForWSB", map, callBack);
	}

	/**
	 * 全站搜索
	 * 
	 * @param marketId
	 * @param catalogueId
	 * @param keywords
	 * @param orderBy
	 * @param pageIndex
	 * @param pageSize
	 * @param isOverseas
	 * @param callBack
	 */
	public static void globalSearch(long marketId, long catalogueId, String keywords, String orderBy, long pageIndex, long pageSize, boolean isOverseas, CallBack<JSONObject> callBack) {
		// isOverseas chooses the endpoint. marketId, catalogueId, pageIndex and pageSize are longs
		// and are always sent, even when they are 0.
		String url = HOST + (isOverseas ? "/app/haitaoGoods/KeywordSearch" : "/app/goods/GlobalSearch");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("marketId", marketId);
		map.put("catalogueId", catalogueId);
		map.put("keywords", keywords);
		map.put("orderBy", orderBy);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(url, map, callBack);
	}

	/**
	 * 获取客户订单(未付款、待收货、已完成)
	 * 
	 * @param userId
	 * @param statusId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getCustomerOrders(String userId, String orderId, String statusId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// orderId is left out only when it is exactly "". statusId is always put, and an exact ""
		// statusId is dropped later by getCode.
		if (!"".equals(orderId)) {
			map.put("orderId", orderId);
		}
		map.put("statusId", statusId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/order/GetCustomerOrders", map, callBack);
	}

	/**
	 * 取消订单
	 * 
	 * @param userId
	 * @param orderId
	 * @param callBack
	 */
	public static void cancelOrder(String userId, String orderId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("orderId", orderId);
		sendPost(HOST + "/app/order/CancelOrder", map, callBack);
	}

	/**
	 * 确认收货
	 * 
	 * @param userId
	 * @param orderId
	 * @param callBack
	 */
	public static void confirmGoodsReceipt(String userId, String orderId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("orderId", orderId);
		sendPost(HOST + "/app/order/ConfirmGoodsReceipt", map, callBack);
	}

	/**
	 * 获取客户关注
	 * 
	 * @param userId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getConcern(String userId, long pageIndex, long pageSize, Type type, CallBack<JSONObject> callBack) {
		String url = HOST;
		// Switches on the enum. A null type throws NullPointerException before any request. A
		// constant not listed here leaves url as the bare HOST, and the request is still sent
		// there.
		switch (type) {
		case Commodity:// 商品
			url += "/app/customer/GetConcernGoods";
			break;
		case Shop:// 店铺
			url += "/app/customer/GetConcernShops";
			break;
		case Market:// 市场
			url += "/app/customer/GetConcernMarkets";
			break;
		}
		// Prints the chosen url, which shows when the switch matched nothing and only HOST
		// remains.
		System.out.println("url = " + url);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(url, map, callBack);
	}

	/**
	 * 取消关注
	 * 
	 * @param userId
	 * @param concernIds
	 * @param callBack
	 */
	public static void cancelConcern(String userId, String concernIds, Type type, CallBack<JSONObject> callBack) {
		String url = HOST;
		HashMap<String, Object> map = new HashMap<String, Object>();
		// userId is put before the switch, so it is sent whatever the type.
		map.put("userId", userId);
		// The ids go under a key that matches the kind: goodsIdList, shopIdList or marketIdList.
		// For an unlisted type no id key is put and url stays HOST.
		switch (type) {
		case Commodity:
			url += "/app/customer/CancelConcernGoods";
			map.put("goodsIdList", concernIds);
			break;
		case Shop:
			url += "/app/customer/CancelConcernShop";
			map.put("shopIdList", concernIds);
			break;
		case Market:
			url += "/app/customer/CancelConcernMarket";
			map.put("marketIdList", concernIds);
			break;
		}
		System.out.println("url = " + url);
		sendPost(url, map, callBack);
	}

	/**
	 * 关于我们
	 * 
	 * @param callBack
	 */
	public static void aboutWST(CallBack<String> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Same single ("","") entry as home. CallBack<String> expects Data to be a JSON string.
		map.put("", "");
		sendGet(HOST + "/app/basic/AboutWST", map, callBack);
	}

	/**
	 * 修改密码
	 * 
	 * @param userId
	 * @param oldPassword
	 * @param newPassword
	 * @param callBack
	 */
	public static void changePassword(String userId, String oldPassword, String newPassword, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("oldPassword", oldPassword);
		map.put("newPassword", newPassword);
		sendPost(HOST + "/app/customer/ChangePassword", map, callBack);
	}

	/**
	 * 修改支付密码
	 * 
	 * @param userId
	 * @param oldPassword
	 * @param newPassword
	 * @param callBack
	 */
	public static void changePaymentPassword(String userId, String oldPassword, String newPassword, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("oldPassword", oldPassword);
		map.put("newPassword", newPassword);
		sendPost(HOST + "/app/customer/ChangePaymentPassword", map, callBack);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userId
	 * @param callBack
	 */
	public static void getUserInfo(String userId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		sendGet(HOST + "/app/customer/GetUserInfo", map, callBack);
	}

	/**
	 * 获取公司信息
	 * 
	 * @param userId
	 * @param callBack
	 */
	public static void getCompanyInfo(String userId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		sendGet(HOST + "/app/customer/GetCompanyInfo", map, callBack);
	}

	/**
	 * 获取账号的详细信息
	 * 
	 * @param userId
	 * @param userType
	 * @param callBack
	 */
	public static void getAccount(String userId, int userType, CallBack<JSONObject> callBack) {
		String url = HOST;
		// userType 1 chooses GetUserInfo and 2 chooses GetCompanyInfo, the same endpoints as
		// getUserInfo and getCompanyInfo. Any other value keeps url equal to HOST and the request
		// is still sent.
		switch (userType) {
		case 1:
			url += "/app/customer/GetUserInfo";
			break;
		case 2:
			url += "/app/customer/GetCompanyInfo";
			break;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		sendGet(url, map, callBack);
	}

	/**
	 * A null array gives an empty list. Keys are renamed: MarketName goes to Name and
	 * PicExhibition to Logo. Missing keys give 0 or "" through optLong and optString. hideDistance
	 * is set to true on every row.
	 */
	public static ArrayList<Nearby> getMarkets(JSONArray markets) {
		ArrayList<Nearby> nearbies = new ArrayList<Nearby>();
		if (markets != null) {
			for (int i = 0; i < markets.length(); i++) {
				JSONObject object = markets.optJSONObject(i);
				Nearby nearby = new Nearby();
				nearby.Id = object.optLong("Id");
				nearby.Name = object.optString("MarketName");
				nearby.Logo = object.optString("PicExhibition");
				nearby.Introduction = object.optString("Introduction");
				nearby.hideDistance = true;
				nearbies.add(nearby);
			}
		}
		return nearbies;
	}

	/**
	 * Same mapping as getMarkets, but read from the shop keys Name, Logo and BriefIntroduction. A
	 * null array again gives an empty list.
	 */
	public static ArrayList<Nearby> getShops(JSONArray shops) {
		ArrayList<Nearby> nearbies = new ArrayList<Nearby>();
		if (shops != null) {
			for (int i = 0; i < shops.length(); i++) {
				JSONObject object = shops.optJSONObject(i);
				Nearby nearby = new Nearby();
				nearby.Id = object.optLong("Id");
				nearby.Name = object.optString("Name");
				nearby.Logo = object.optString("Logo");
				nearby.Introduction = object.optString("BriefIntroduction");
				nearby.hideDistance = true;
				nearbies.add(nearby);
			}
		}
		return nearbies;
	}

	/**
	 * 设置默认收货地址
	 * 
	 * @param userId
	 * @param deliveryAddressId
	 * @param callBack
	 */
	public static void setDefaultAddress(String userId, String deliveryAddressId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("deliveryAddressId", deliveryAddressId);
		sendPost(HOST + "/app/customer/SetDefaultAddress", map, callBack);
	}

	/**
	 * 删除收货地址
	 * 
	 * @param userId
	 * @param deliveryAddressId
	 * @param callBack
	 */
	public static void removeAddress(String userId, String deliveryAddressId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("deliveryAddressId", deliveryAddressId);
		sendPost(HOST + "/app/customer/RemoveAddress", map, callBack);
	}

	/**
	 * 获取消费记录
	 * 
	 * @param userId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getConsumingRecords(String userId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/customer/GetConsumingRecords", map, callBack);
	}

	/**
	 * 获取E-Wallet记录
	 * 
	 * @param userId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getEWallet(String userId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/customer/GetEWallet", map, callBack);
	}

	/**
	 * 获取微商币记录
	 * 
	 * @param userId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getWSBRecords(String userId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/customer/GetWSBRecords", map, callBack);
	}

	/**
	 * 获取积分信息
	 * 
	 * @param userId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getScore(String userId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/customer/GetScore", map, callBack);
	}

	/**
	 * 更新公司信息
	 * 
	 * @param userId
	 * @param callBack
	 */
	public static void updateCompanyInfo(String userId, String telephone, String linkmanName, String linkmanTelephone, int linkmanGender, String linkmanDocType, String linkmanDocNumber, String companyName, String province, String city, String companyAdress, String openingBank, String bankBranch, String bankAccount, String bankAccountName, String tariffCode, String mainIndustry, String businessScope, String companyTelephone, String companyEmail, String companyFax, String companyUrl, String zipcode, RequestCallBack<String> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("telephone", telephone);
		map.put("linkmanName", linkmanName);
		map.put("linkmanTelephone", linkmanTelephone);
		// linkmanGender is boxed and sent as its decimal text.
		map.put("linkmanGender", linkmanGender);
		map.put("linkmanDocType", linkmanDocType);
		map.put("linkmanDocNumber", linkmanDocNumber);
		map.put("companyName", companyName);
		map.put("province", province);
		map.put("city", city);
		// The parameter spelled companyAdress is sent under the key companyAddress, as in
		// companyregister.
		map.put("companyAddress", companyAdress);
		map.put("openingBank", openingBank);
		map.put("bankBranch", bankBranch);
		map.put("bankAccount", bankAccount);
		map.put("bankAccountName", bankAccountName);
		map.put("tariffCode", tariffCode);
		map.put("mainIndustry", mainIndustry);
		map.put("businessScope", businessScope);
		map.put("companyTelephone", companyTelephone);
		map.put("companyEmail", companyEmail);
		map.put("companyFax", companyFax);
		map.put("companyUrl", companyUrl);
		map.put("zipcode", zipcode);
		// As in companyregister, the plain RequestCallBack<String> gets the raw reply body, not
		// the unwrapped Data.
		sendPost(HOST + "/app/customer/UpdateCompanyInfo", map, callBack);
	}

	/**
	 * Each key uses exactly the spelling of its parameter, including nickyName, detaildAddress,
	 * DocumentTypeId and DocumentNumber, so renaming a parameter does not change the wire key, but
	 * editing a key string does.
	 */
	public static void updateUserInfo(String userId, String nickyName, int gender, String dateOfBirth, String realName, String province, String city, String county, String detaildAddress, String DocumentTypeId, String DocumentNumber, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("nickyName", nickyName);
		map.put("gender", gender);
		map.put("dateOfBirth", dateOfBirth);
		map.put("realName", realName);
		map.put("province", province);
		map.put("city", city);
		map.put("county", county);
		map.put("detaildAddress", detaildAddress);
		map.put("DocumentTypeId", DocumentTypeId);
		map.put("DocumentNumber", DocumentNumber);
		sendPost(HOST + "/app/customer/UpdateUserInfo", map, callBack);
	}

	/**
	 * 获取可进行评价的订单
	 * 
	 * @param userId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getOrdersForComments(String userId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/customer/GetOrdersForComments", map, callBack);
	}

	/**
	 * 评价商品
	 * 
	 * @param userId
	 * @param orderId
	 * @param goodsId
	 * @param score
	 * @param comments
	 * @param callBack
	 */
	public static void commentOnGoods(String userId, String orderId, String goodsId, int score, String comments, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("orderId", orderId);
		map.put("goodsId", goodsId);
		// score is an int, sent as its decimal text.
		map.put("score", score);
		map.put("comments", comments);
		sendPost(HOST + "/app/customer/CommentOnGoods", map, callBack);
	}

	/**
	 * 追加评价商品
	 * 
	 * @param userId
	 * @param orderId
	 * @param goodsId
	 * @param comments
	 * @param callBack
	 */
	public static void additionalCommentOnGoods(String userId, String orderId, String goodsId, String comments, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("orderId", orderId);
		map.put("goodsId", goodsId);
		map.put("comments", comments);
		sendPost(HOST + "/app/customer/AdditionalCommentOnGoods", map, callBack);
	}

	/**
	 * 获取可进行退货或换货的订单
	 * 
	 * @param userId
	 * @param orderId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getOrdersForReturnOrExchange(String userId, String orderId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// orderId is left out only for an exact "". A null orderId would be sent as
		// "orderId=null".
		if (!"".equals(orderId)) {
			map.put("orderId", orderId);
		}
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/customer/GetOrdersForReturnOrExchange", map, callBack);
	}

	/**
	 * 获取订单详情
	 * 
	 * @param orderId
	 * @param callBack
	 */
	public static void getOrderDetails(String orderId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		// The method name says GetOrderDetails, but the request goes to the GetNewOrderDetails
		// path.
		sendGet(HOST + "/app/order/GetNewOrderDetails", map, callBack);
	}

	/**
	 * 申请退货或换货
	 * 
	 * @param userId
	 * @param orderId
	 * @param goodsId
	 * @param isReturn
	 * @param returnMoney
	 * @param hadReceivedGoods
	 * @param comments
	 * @param callBack
	 */
	public static void applyReturnOrExchangeGoods(String userId, long orderId, String goodsId, boolean isReturn, double returnMoney, boolean hadReceivedGoods, String comments, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// orderId is a long here, while most other order methods take it as a String; both are
		// sent as decimal text.
		map.put("orderId", orderId);
		map.put("goodsId", goodsId);
		map.put("isReturn", isReturn);// false表示换货，true表示退货
		map.put("returnMoney", returnMoney);
		map.put("hadReceivedGoods", hadReceivedGoods);
		map.put("comments", comments);
		sendPost(HOST + "/app/customer/ApplyReturnOrExchangeGoods", map, callBack);
	}

	/**
	 * 退货订单
	 * 
	 * @param userId
	 * @param returnId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getReturnRecords(String userId, String returnId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// A null returnId is left out here, and an exact "" is dropped by getCode, so both list
		// all returns for the user.
		if (returnId != null) {
			map.put("returnId", returnId);
		}
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/customer/GetReturnRecords", map, callBack);
	}

	/**
	 * 换货订单
	 * 
	 * @param userId
	 * @param exchangeId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getExchangeRecords(String userId, String exchangeId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// Same rule as getReturnRecords: null is left out here and "" is dropped by getCode.
		if (exchangeId != null) {
			map.put("exchangeId", exchangeId);
		}
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/customer/GetExchangeRecords", map, callBack);
	}

	/**
	 * 获取退货详情
	 * 
	 * @param userId
	 * @param returnId
	 * @param callBack
	 */
	public static void getReturnGoodsDetails(String userId, String returnId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("returnId", returnId);
		sendGet(HOST + "/app/customer/GetReturnGoodsDetails", map, callBack);
	}

	/**
	 * 获取换货详情
	 * 
	 * @param userId
	 * @param exchangeId
	 * @param callBack
	 */
	public static void getExchangeGoodsDetails(String userId, String exchangeId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("exchangeId", exchangeId);
		sendGet(HOST + "/app/customer/GetExchangeGoodsDetails", map, callBack);
	}

	/**
	 * 取消申请退货
	 * 
	 * @param userId
	 * @param returnId
	 * @param callBack
	 */
	public static void cancelReturnGoods(String userId, String returnId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("returnId", returnId);
		sendPost(HOST + "/app/customer/CancelReturnGoods", map, callBack);
	}

	/**
	 * 重新申请退货或换货
	 * 
	 * @param userId
	 * @param returnId
	 * @param returnMoney
	 * @param hadReceivedGoods
	 * @param comments
	 * @param callBack
	 */
	public static void reapplyReturnGoods(String userId, String returnId, double returnMoney, boolean hadReceivedGoods, String comments, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("returnId", returnId);
		// returnMoney is a double formatted by %s, so 25.0 is sent as "25.0".
		map.put("returnMoney", returnMoney);
		map.put("hadReceivedGoods", hadReceivedGoods);
		map.put("comments", comments);
		sendPost(HOST + "/app/customer/ReapplyReturnGoods", map, callBack);
	}

	/**
	 * 修改退货申请
	 * 
	 * @param userId
	 * @param returnId
	 * @param returnMoney
	 * @param hadReceivedGoods
	 * @param comments
	 * @param callBack
	 */
	public static void updateReturnGoodsApplication(String userId, String returnId, double returnMoney, boolean hadReceivedGoods, String comments, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("returnId", returnId);
		// Takes the same fields as reapplyReturnGoods; only the endpoint path differs.
		map.put("returnMoney", returnMoney);
		map.put("hadReceivedGoods", hadReceivedGoods);
		map.put("comments", comments);
		sendPost(HOST + "/app/customer/UpdateReturnGoodsApplication", map, callBack);
	}

	/**
	 * 录入物流公司与快递单号
	 * 
	 * @param userId
	 * @param returnId
	 * @param logisticsCompany
	 * @param logisticsNumber
	 * @param callBack
	 */
	public static void setReutrnGoodsLogistics(String userId, String returnId, String logisticsCompany, String logisticsNumber, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("returnId", returnId);
		map.put("logisticsCompany", logisticsCompany);
		map.put("logisticsNumber", logisticsNumber);
		sendPost(HOST + "/app/customer/SetReutrnGoodsLogistics", map, callBack);
	}

	/**
	 * 获取订单列表以进行投诉
	 * 
	 * @param userId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getOrdersForComplain(String userId, String orderId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// orderId is left out only for an exact "".
		if (!"".equals(orderId)) {
			map.put("orderId", orderId);
		}
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/customer/GetOrdersForComplain", map, callBack);
	}

	/**
	 * 订单投诉
	 * 
	 * @param userId
	 * @param orderId
	 * @param complainType
	 * @param detail
	 * @param callBack
	 */
	public static void complainOnOrder(String userId, String orderId, String complainType, String detail, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("orderId", orderId);
		map.put("complainType", complainType);
		map.put("detail", detail);
		sendPost(HOST + "/app/customer/ComplainOnOrder", map, callBack);
	}

	/**
	 * 获取投诉记录
	 * 
	 * @param userId
	 * @param complainId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getComplainRecords(String userId, String complainId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// complainId is left out only for an exact "", so the reply lists every complaint for the
		// user.
		if (!"".equals(complainId)) {
			map.put("complainId", complainId);
		}
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/customer/GetComplainRecords", map, callBack);
	}

	/**
	 * 获取投诉详情
	 * 
	 * @param userId
	 * @param complainId
	 * @param callBack
	 */
	public static void getComplainDetail(String userId, String complainId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("complainId", complainId);
		sendGet(HOST + "/app/customer/GetComplainDetail", map, callBack);
	}

	/**
	 * 获取订单以进行建议
	 * 
	 * @param userId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getOrdersForSuggest(String userId, String orderId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// orderId is left out only for an exact "".
		if (!"".equals(orderId)) {
			map.put("orderId", orderId);
		}
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/customer/GetOrdersForSuggest", map, callBack);
	}

	/**
	 * 订单建议
	 * 
	 * @param userId
	 * @param orderId
	 * @param suggestionType
	 * @param detail
	 * @param callBack
	 */
	public static void suggestOnOrder(String userId, String orderId, String suggestionType, String detail, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("orderId", orderId);
		map.put("suggestionType", suggestionType);
		map.put("detail", detail);
		sendPost(HOST + "/app/customer/SuggestOnOrder", map, callBack);
	}

	/**
	 * 获取建议列表
	 * 
	 * @param userId
	 * @param suggestionId
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void getSugggestionRecords(String userId, String suggestionId, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// suggestionId is left out only for an exact "". The method name has three g's, but the
		// path is GetSuggestionRecords.
		if (!"".equals(suggestionId)) {
			map.put("suggestionId", suggestionId);
		}
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/customer/GetSuggestionRecords", map, callBack);
	}

	/**
	 * 获取建议详情
	 * 
	 * @param userId
	 * @param suggestionId
	 * @param callBack
	 */
	public static void getSuggestionDetail(String userId, String suggestionId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("suggestionId", suggestionId);
		sendGet(HOST + "/app/customer/GetSuggestionDetail", map, callBack);
	}

	/**
	 * APP版本检测
	 * 
	 * @param os
	 *            操作系统
	 * @param version
	 *            版本号
	 * @param callBack
	 */
	public static void checkVersion(String os, String version, CallBack<String> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("os", os);
		map.put("version", version);
		// CallBack<String> expects Data to be a JSON string.
		sendPost(HOST + "/app/basic/CheckVersion", map, callBack);
	}

	/**
	 * 搜索店铺
	 * 
	 * @param areaId
	 * @param cityId
	 * @param marketId
	 * @param catalogueId
	 * @param shopName
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public static void searchShops(String areaId, String cityId, String marketId, String catalogueId, String shopName, int pageIndex, int pageSize, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// For area and city, both null and "0" mean no filter. marketId, catalogueId and shopName
		// are only checked for null, so "0" is sent for them.
		if (areaId != null && !"0".equals(areaId)) {
			map.put("areaId", areaId);
		}
		if (cityId != null && !"0".equals(cityId)) {
			map.put("cityId", cityId);
		}
		if (marketId != null) {
			map.put("marketId", marketId);
		}
		if (catalogueId != null) {
			map.put("catalogueId", catalogueId);
		}
		if (shopName != null) {
			map.put("shopName", shopName);
		}
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/shop/search", map, callBack);
	}

	/**
	 * 市场搜索
	 * 
	 * @param provinceId
	 * @param cityId
	 * @param marketName
	 * @param pageIndex
	 * @param pageSize
	 */
	public static void searchMarkets(String provinceId, String cityId, String marketName, int pageIndex, int pageSize, CallBack<JSONObject> callback) {
		// Passes -1 as catalogueId so the full overload leaves that key out.
		searchMarkets(provinceId, cityId, marketName, -1, pageIndex, pageSize, callback);
	}

	/**
	 * 市场搜索
	 * 
	 * @param provinceId
	 * @param cityId
	 * @param marketName
	 * @param catalogueId
	 * @param pageIndex
	 * @param pageSize
	 */
	public static void searchMarkets(String provinceId, String cityId, String marketName, long catalogueId, int pageIndex, int pageSize, CallBack<JSONObject> callback) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// For province and city, both null and "0" mean no filter.
		if (provinceId != null && !"0".equals(provinceId)) {
			map.put("provinceId", provinceId);
		}
		if (cityId != null && !"0".equals(cityId)) {
			map.put("cityId", cityId);
		}
		if (marketName != null) {
			map.put("marketName", marketName);
		}
		// Only a positive catalogueId is sent, so 0 and the -1 from the short overload both leave
		// it out.
		if (catalogueId > 0) {
			map.put("catalogueId", catalogueId);
		}
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		sendGet(HOST + "/app/market/SearchMarkets", map, callback);
	}

	/**
	 * 设置头像
	 * 
	 * @param userId
	 * @param fileName
	 * @param fileData
	 * @param callBack
	 */
	public static void setAvatar(String userId, String fileName, File fileData, CallBack<String> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("fileName", fileName);
		// Unlike send, this prints the whole map, values included.
		System.out.println("map = " + map);
		// code and sign are built from userId and fileName only. fileData is added afterwards, so
		// the file content is not part of the encrypted or signed text.
		RequestParams params = getRequestParams(map);
		// The whole file is read into memory and then Base64-encoded with NO_WRAP, so there are no
		// line breaks. Encoding grows the data by about a third: a 300000-byte file becomes 400000
		// characters.
		String data = Base64.encodeToString(StringHelper.getBytesFromFile(fileData), Base64.NO_WRAP);
		params.addBodyParameter("fileData", data);
		// This instance gets Integer.MAX_VALUE as its timeout instead of the 60000 used in send,
		// and it has no cache-expiry call.
		HttpUtils http = new HttpUtils(Integer.MAX_VALUE);
		http.send(HttpRequest.HttpMethod.POST, HOST + "/app/customer/SetAvatar", params, callBack);
	}

	/**
	 * 获取随机商品信息
	 * 
	 * @param marketId
	 * @param catalogueList
	 * @param number
	 * @param callBack
	 */
	public static void getRadomGoods(int marketId, String catalogueList, int number, CallBack<JSONArray> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("marketId", marketId);
		map.put("catalogueList", catalogueList);
		// number is a boxed int and is sent as decimal text; catalogueList is passed through as
		// given.
		map.put("number", number);
		sendGet(HOST + "/app/goods/GetRadomGoods", map, callBack);
	}

	/**
	 * 获取商品评论
	 * 
	 * @param userId
	 * @param orderId
	 * @param goodsId
	 * @param callBack
	 */
	public static void getGoodsComments(String userId, String orderId, String goodsId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("orderId", orderId);
		map.put("goodsId", goodsId);
		sendGet(HOST + "/app/customer/GetGoodsComments", map, callBack);
	}

	/**
	 * 支付
	 * 
	 * @param userId
	 * @param orderIdList
	 * @param callBack
	 */
	public static void pay(String userId, String orderIdList, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("orderIdList", orderIdList);
		// Sends only the user and order ids. The overload below adds the payment password and
		// splits the amount between wallet and WSB.
		sendPost(HOST + "/app/order/Pay", map, callBack);
	}

	/**
	 * 支付
	 * 
	 * @param userId
	 * @param paymentPassword
	 *            支付密码
	 * @param orderIdList
	 * @param payByWallet
	 *            钱包支付
	 * @param payByWSB
	 *            微商币支付
	 * @param callBack
	 */
	public static void pay(String userId, String paymentPassword, String orderIdList, double payByWallet, double payByWSB, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("paymentPassword", paymentPassword);
		map.put("orderIdList", orderIdList);
		// Both amounts are doubles formatted by %s, so 12.5 is sent as "12.5" and 0 is sent as
		// "0.0".
		map.put("payByWallet", payByWallet);
		map.put("payByWSB", payByWSB);
		sendPost(HOST + "/app/order/Pay", map, callBack);
	}

	/**
	 * 获取商品基本信息
	 * 
	 * @param goodsIdList
	 *            商品id列表
	 * @param callBack
	 */
	public static void getGoodsOverviewInfo(String goodsIdList, CallBack<JSONArray> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("goodsIdList", goodsIdList);
		// goodsIdList is passed through as given text; its format is set by the caller.
		sendGet(HOST + "/app/goods/GetGoodsOverviewInfo", map, callBack);
	}

	/**
	 * 获取账户余额
	 * 
	 * @param userId
	 * @param callBack
	 */
	public static void getAccountBalance(String userId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		sendGet(HOST + "/app/customer/GetAccountBalance", map, callBack);
	}

	/**
	 * 获取物流信息
	 * 
	 * @param userId
	 * @param returnId
	 * @param callBack
	 */
	public static void GetReutrnGoodsLogistics(String userId, String returnId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("returnId", returnId);
		sendGet(HOST + "/app/customer/GetReutrnGoodsLogistics", map, callBack);
	}

	/**
	 * 获取热门关键词
	 */
	public static void getHotKeywords(boolean isOverseas, CallBack<JSONArray> callBack) {
		// isOverseas chooses between the haitaoHome and home keyword endpoints.
		String url = HOST + (isOverseas ? "/app/haitaoHome/GetHotKeywords" : "/app/home/GetHotKeywords");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The placeholder entry has a non-empty value, so it survives getCode's filter and the
		// encrypted text is "1=1". The ("","") entry used by home is dropped instead.
		map.put("1", "1");
		sendGet(url, map, callBack);
	}

	/**
	 * 获取店铺商品分类
	 * 
	 * @param shopId
	 * @param callBack
	 */
	public static void getShopGoodsCategory(String shopId, CallBack<JSONArray> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("shopId", shopId);
		sendGet(HOST + "/app/shop/GetShopGoodsCategory", map, callBack);
	}

	/**
	 * 获取一级分类
	 * 
	 * @param callBack
	 */
	public static void getCataloguesLevelOne(CallBack<JSONArray> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Same "1"="1" placeholder as getHotKeywords, so the encrypted text is "1=1".
		map.put("1", "1");
		sendGet(HOST + "/app/goods/GetCataloguesLevelOne", map, callBack);
	}

	/**
	 * 获取海淘一级分类
	 * 
	 * @param callBack
	 */
	public static void getOverseasCataloguesLevelOne(CallBack<JSONArray> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Same "1"="1" placeholder, sent to the haitaoGoods path instead of goods.
		map.put("1", "1");
		sendGet(HOST + "/app/haitaoGoods/GetCataloguesLevelOne", map, callBack);
	}

	/**
	 * 获取二级分类
	 * 
	 * @param levelOneId
	 * @param isOverseas
	 * @param callBack
	 */
	public static void getCataloguesLevelTwo(long levelOneId, boolean isOverseas, CallBack<JSONArray> callBack) {
		// isOverseas chooses the endpoint; levelOneId is a long sent as decimal text.
		String url = HOST + (isOverseas ? "/app/haitaoGoods/GetCataloguesLevelTwo" : "/app/goods/GetCataloguesLevelTwo");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("levelOneId", levelOneId);
		sendGet(url, map, callBack);
	}

	/**
	 * 微信支付
	 * 
	 * @param orderId
	 * @param totalPrice
	 * @param callBack
	 */
	public void weiXinPay(String orderId, double totalPrice, CallBack<JSONObject> callBack) {
		// This is an instance method, so a caller needs a HttpHelper object to use it.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("totalPrice", totalPrice);
		map.put("IPAddress", "203.0.113.10");
		// goodsDescription is sent with the order id as its value.
		map.put("goodsDescription", orderId);
		sendPost(HOST + "/app/order/WeiXinPay", map, callBack);
	}

	/**
	 * Builds one LevelOneCategory per array element, reading its id, its name and its nested
	 * levelTwoCategory array through getLevelTwoCategory. result must be non-null, because
	 * length() is called on it directly.
	 */
	public static ArrayList<LevelOneCategory> getlevelOneCategorys(JSONArray result) {
		ArrayList<LevelOneCategory> levelOneCategories = new ArrayList<LevelOneCategory>();
		LevelOneCategory levelOneCategory = null;
		for (int i = 0; i < result.length(); i++) {
			levelOneCategory = new LevelOneCategory();
			JSONObject object = result.optJSONObject(i);
			levelOneCategory.levelOneCategoryId = object.optLong("levelOneCategoryId");
			levelOneCategory.levelOneCategoryName = object.optString("levelOneCategoryName");
			// The nested key is levelTwoCategory, singular, while the field it fills is
			// levelTwoCategorys.
			levelOneCategory.levelTwoCategorys = getLevelTwoCategory(object.optJSONArray("levelTwoCategory"));
			levelOneCategories.add(levelOneCategory);
		}
		return levelOneCategories;
	}

	/**
	 * Copies each element's levelTwoCategoryId and levelTwoCategoryName; missing keys give 0 and
	 * "" through optLong and optString.
	 */
	private static ArrayList<LevelTwoCategory> getLevelTwoCategory(JSONArray array) {
		ArrayList<LevelTwoCategory> levelTwoCategories = new ArrayList<LevelTwoCategory>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			LevelTwoCategory levelTwoCategory = new LevelTwoCategory();
			levelTwoCategory.levelTwoCategoryId = object.optLong("levelTwoCategoryId");
			levelTwoCategory.levelTwoCategoryName = object.optString("levelTwoCategoryName");
			levelTwoCategories.add(levelTwoCategory);
		}
		return levelTwoCategories;
	}

	public static void getModules(int type, CallBack<JSONArray> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// type is a boxed int and is always sent to the haitaoHome modules endpoint.
		map.put("type", type);
		sendGet(HOST + "/app/haitaoHome/GetModules", map, callBack);
	}

	/**
	 * 获取国外商品详情
	 * 
	 * @param goodsId
	 * @param callBack
	 */
	public static void getOverseasGoodsDetails(String goodsId, CallBack<JSONObject> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", goodsId);
		sendGet(HOST + "/app/haitaoGoods/GetGoodsDetails", map, callBack);
	}

	/**
	 * 国外商品搜索
	 * 
	 * @param id
	 * @param filters
	 * @param orderBy
	 * @param pageIndex
	 * @param callBack
	 */
	public static void overseasSearch(String id, String filters, String orderBy, int pageIndex, CallBack<JSONObject> callBack) {
		// Builds the same request as search with isOverseas true: the same keys, a fixed pageSize
		// of 100 and the CatalogueGoodsSearch path.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("catalogueId", id);
		map.put("filters", filters);
		map.put("orderBy", orderBy);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", 100);
		sendGet(HOST + "/app/haitaoGoods/CatalogueGoodsSearch", map, callBack);
	}

	/**
	 * 验证身份信息（海淘用户）
	 * 
	 * @param userId
	 * @param realName
	 *            真实姓名
	 * @param documentNumber
	 *            身份证号码
	 * @param callBack
	 */
	public static void CheckRealInfo(String userId, String realName, String documentNumber, CallBack<Boolean> callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("realName", realName);
		map.put("documentNumber", documentNumber);
		// CallBack<Boolean> expects Data to be a JSON boolean. Any other type fails when the
		// subclass receives it and ends in onFailure 1003.
		sendPost(HOST + "/app/customer/CheckRealInfo", map, callBack);
	}

	/**
	 * 网络请求回调 <br/>
	 * 成功:{@code onSuccess}<br/>
	 * 网络错误或解析异常:{@code onFailure} codeId = 1003<br/>
	 * 服务器错误:{@code onFailure} codeId 为服务器返回的 Code
	 */
	public static abstract class CallBack<T> extends RequestCallBack<String> {
		/**
		 * Expects a reply body that is a JSON object holding Code, Message and Data. Code 0 passes
		 * Data and Message to the typed onSuccess, and any other Code goes to onFailure with the
		 * server's own code. The whole step sits in one try, so any exception becomes onFailure
		 * 1003.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				// A body that is not a JSON object throws JSONException here, which the catch
				// turns into onFailure(1003, exception message).
				JSONObject result = new JSONObject(responseInfo.result);
				System.out.println("result = " + result);
				// optInt returns 0 when Code is missing or not numeric, so such a reply is treated
				// as success. Message falls back to "" through optString.
				int codeId = result.optInt("Code");
				String message = result.optString("Message");
				switch (codeId) {
				case 0:// 返回正常
					// opt returns null when Data is missing, and onSuccess then gets null. The
					// Integer-to-Long step below reads T from getGenericSuperclass, so it needs
					// the subclass to extend CallBack with a concrete type argument, e.g. new
					// CallBack<Long>(){...}. For example, a Data of 42 then arrives as 42L.
					Object data = result.opt("Data");
					// a small id parses as Integer, which a CallBack<Long> can't take
					if (data instanceof Integer && ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0] == Long.class)
						data = ((Integer) data).longValue();
					// The unchecked cast does not check against T. A Data whose type differs from
					// T fails once the subclass's onSuccess receives it. That exception, like any
					// other thrown from the subclass's onSuccess, lands in the catch below, so
					// onFailure(1003) can follow an onSuccess that had already started.
					onSuccess((T) data, message);
					break;
				default:
					// A non-zero Code is passed through unchanged with the server's Message, e.g.
					// {"Code":2,"Message":"x"} calls onFailure(2, "x").
					onFailure(codeId, message);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 1003 covers both a failure to parse the reply and exceptions thrown from the
				// subclass's onSuccess.
				onFailure(1003, e == null ? "" : e.getMessage());
			}
		}

		/**
		 * xUtils transport failures, such as timeouts or connection errors, are reported with the
		 * same 1003 code as parse failures, so a subclass can tell them apart only through msg.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			onFailure(1003, msg);
		}

		/**
		 * 服务器错误,用户可根据codeId返回不同的错误信息
		 * 
		 * @param codeId
		 *            错误码
		 * @param msg
		 *            错误信息
		 */
		public abstract void onFailure(int codeId, String msg);

		/**
		 * 返回成功
		 * 
		 * @param data
		 * @param message
		 */
		public abstract void onSuccess(T data, String message);
	}
}
