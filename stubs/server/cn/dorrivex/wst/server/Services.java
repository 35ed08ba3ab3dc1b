// Part of the stand-in for the shop's server (stubs/server), which can't be had here.
package cn.dorrivex.wst.server;

import cn.dorrivex.wst.server.ShopServer.Failure;
import cn.dorrivex.wst.server.ShopServer.Reply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城服务器替身中的售后服务接口：退货与换货、投诉、建议（服务评价）。
 * <ul>
 * <li>可申请售后的订单为已付款到已收货（20、25、30、40）的本账户订单。</li>
 * <li>退换货申请 Returns {Id, UserId, OrderId, GoodsId（订单行 Id）, IsReturn（true 退货，false 换货）, ReturnMoney, HadReceived, Comments,
 * Status, IsSecond, HandleResult（卖家的处理说明，HTML，可无）, CreateTime, LogisticsCompany、LogisticsNumber（寄回商品的快递，可无）}。
 * Status 的个位：0 待审核，1 待寄回商品，2 待退款（换货为待发出新商品），3 申请被拒绝，4 完成，5 已关闭（撤销）；被拒绝后重新申请的
 * 第二轮为 10～15，IsSecond 为 true，再被拒绝只能投诉。订单行有未关闭的申请时不能再申请（列表中 CanApply 为 false）。
 * 卖家的审核、拒绝与退款不在 App 中，种子中有各状态的记录。</li>
 * <li>投诉 Complaints {Id, UserId, OrderId, ComplainType, Detail, Status, HandleResult, CreateTime} 与建议 Suggestions（类型键为
 * SuggestionType）：类型为 {@link #TYPES} 中的下标（App 发送名称，按 complaint_type 数组的下标读回），Status 10 待回复，20 已回复，
 * 30 已关闭。订单有待回复的投诉时不能再投诉；每个订单只能建议一次，建议过的订单不再列出。</li>
 * </ul>
 */
class Services {

	/** 投诉与建议的类型，与 App 的 complaint_type 数组相同 */
	static final List<String> TYPES = Arrays.asList("商品质量问题", "物流配送问题", "售后服务问题", "商家服务态度", "其他");

	private final Shop shop;

	Services(Shop shop, ShopServer server) {
		this.shop = shop;
		server.route("/app/customer/GetOrdersForReturnOrExchange", this::ordersForReturn);
		server.route("/app/customer/ApplyReturnOrExchangeGoods", this::apply);
		server.route("/app/customer/GetReturnRecords", this::returnRecords);
		server.route("/app/customer/GetExchangeRecords", this::exchangeRecords);
		server.route("/app/customer/GetReturnGoodsDetails", this::returnDetails);
		server.route("/app/customer/GetExchangeGoodsDetails", this::exchangeDetails);
		server.route("/app/customer/CancelReturnGoods", this::cancel);
		server.route("/app/customer/UpdateReturnGoodsApplication", this::update);
		server.route("/app/customer/ReapplyReturnGoods", this::reapply);
		server.route("/app/customer/SetReutrnGoodsLogistics", this::setLogistics);
		server.route("/app/customer/GetReutrnGoodsLogistics", this::logistics);
		server.route("/app/customer/GetOrdersForComplain", this::ordersForComplain);
		server.route("/app/customer/ComplainOnOrder", this::complain);
		server.route("/app/customer/GetComplainRecords", this::complaints);
		server.route("/app/customer/GetComplainDetail", this::complaint);
		server.route("/app/customer/GetOrdersForSuggest", this::ordersForSuggest);
		server.route("/app/customer/SuggestOnOrder", this::suggest);
		server.route("/app/customer/GetSuggestionRecords", this::suggestions);
		server.route("/app/customer/GetSuggestionDetail", this::suggestion);
	}

	/** 可退换货的订单：各订单行的 CanApply 为该行没有未关闭的申请 */
	Object ordersForReturn(Map<String, String> p) throws Failure, JSONException {
		return orders(p, "Returns");
	}

	/** 申请退货或换货：订单行没有未关闭的申请，金额、是否收货与说明见 fill；新申请待审核 */
	Object apply(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		JSONObject order = order(user, p);
		JSONObject line = line(order, Shop.require(p, "goodsId", "请选择商品"));
		if (line == null)
			throw new Failure(7003, "订单中没有该商品");
		if (open(order, line))
			throw new Failure(7004, "该商品已申请过退换货");
		JSONObject row = new JSONObject().put("Id", shop.nextId("Returns", "Id", 800000000001L)).put("UserId", user.get("UserId"))
				.put("OrderId", order.get("Id")).put("GoodsId", line.get("Id")).put("IsReturn", Boolean.parseBoolean(p.get("isReturn")))
				.put("Status", 0).put("IsSecond", false).put("CreateTime", System.currentTimeMillis());
		fill(row, p);
		shop.data.getJSONArray("Returns").put(row);
		return new Reply(null, "申请已提交");
	}

	/** 退货申请记录，returnId 为申请编号中的文字 */
	Object returnRecords(Map<String, String> p) throws Failure, JSONException {
		return records(p, true, p.getOrDefault("returnId", ""));
	}

	/** 换货申请记录，exchangeId 为申请编号中的文字 */
	Object exchangeRecords(Map<String, String> p) throws Failure, JSONException {
		return records(p, false, p.getOrDefault("exchangeId", ""));
	}

	/** 退货申请详情 */
	Object returnDetails(Map<String, String> p) throws Failure, JSONException {
		return details(record(p, "returnId", true));
	}

	/** 换货申请详情 */
	Object exchangeDetails(Map<String, String> p) throws Failure, JSONException {
		return details(record(p, "exchangeId", false));
	}

	/** 撤销退货申请：待审核的申请变为已关闭，该商品又可申请 */
	Object cancel(Map<String, String> p) throws Failure, JSONException {
		JSONObject row = record(p, "returnId", true);
		if (row.getInt("Status") % 10 != 0)
			throw new Failure(7011, "该申请已在处理，不能撤销");
		row.put("Status", row.getInt("Status") + 5);
		return new Reply(null, "申请已撤销");
	}

	/** 修改退货申请：只有待审核的申请可改 */
	Object update(Map<String, String> p) throws Failure, JSONException {
		JSONObject row = record(p, "returnId", true);
		if (row.getInt("Status") % 10 != 0)
			throw new Failure(7011, "该申请已在处理，不能修改");
		fill(row, p);
		return new Reply(null, "申请已修改");
	}

	/** 重新申请：第一次被拒绝（3）的退货申请以新的金额与说明进入第二轮待审核（10） */
	Object reapply(Map<String, String> p) throws Failure, JSONException {
		JSONObject row = record(p, "returnId", true);
		if (row.getInt("Status") != 3)
			throw new Failure(7011, row.getBoolean("IsSecond") ? "已重新申请过，请投诉" : "该申请没有被拒绝，不能重新申请");
		fill(row, p);
		row.put("Status", 10).put("IsSecond", true).put("HandleResult", "");
		return new Reply(null, "已重新申请");
	}

	/** 寄回商品的快递：待寄回商品且已收到货的退货申请，快递公司与单号（6 到 30 位字母或数字）必填，可再改 */
	Object setLogistics(Map<String, String> p) throws Failure, JSONException {
		JSONObject row = record(p, "returnId", true);
		if (row.getInt("Status") % 10 != 1 || !row.getBoolean("HadReceived"))
			throw new Failure(7011, "该申请现在不用寄回商品");
		String company = Shop.require(p, "logisticsCompany", "请输入物流公司"), number = Shop.require(p, "logisticsNumber", "请输入快递单号");
		if (!number.matches("[A-Za-z0-9]{6,30}"))
			throw new Failure(7012, "快递单号格式不正确");
		row.put("LogisticsCompany", company).put("LogisticsNumber", number);
		return new Reply(null, "物流信息已保存");
	}

	/** 已填的寄回快递：{logisticsCompany, logisticsNumber}，未填时为 "" */
	Object logistics(Map<String, String> p) throws Failure, JSONException {
		JSONObject row = record(p, "returnId", true);
		return new JSONObject().put("logisticsCompany", row.optString("LogisticsCompany")).put("logisticsNumber", row.optString("LogisticsNumber"));
	}

	/** 可投诉的订单：有待回复投诉的订单 CanApply 为 false */
	Object ordersForComplain(Map<String, String> p) throws Failure, JSONException {
		return orders(p, "Complaints");
	}

	/** 投诉订单：订单没有待回复的投诉 */
	Object complain(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		JSONObject order = order(user, p);
		int type = type(p.get("complainType"), "请选择投诉类型");
		if (open(order, null))
			throw new Failure(7021, "该订单的投诉正在处理中");
		return add("Complaints", "ComplainType", user, order, type, Shop.require(p, "detail", "请填写投诉内容"));
	}

	/** 投诉记录，complainId 为投诉编号中的文字 */
	Object complaints(Map<String, String> p) throws Failure, JSONException {
		return serviceRecords(p, "Complaints", p.getOrDefault("complainId", ""));
	}

	/** 投诉详情 */
	Object complaint(Map<String, String> p) throws Failure, JSONException {
		return serviceRecord(p, "Complaints", "complainId");
	}

	/** 可建议的订单：还没有建议过的订单 */
	Object ordersForSuggest(Map<String, String> p) throws Failure, JSONException {
		return orders(p, "Suggestions");
	}

	/** 对订单提建议：每个订单一次 */
	Object suggest(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		JSONObject order = order(user, p);
		int type = type(p.get("suggestionType"), "请选择建议类型");
		if (shop.find("Suggestions", "OrderId", order.getString("Id")) != null)
			throw new Failure(7022, "该订单已评价过");
		return add("Suggestions", "SuggestionType", user, order, type, Shop.require(p, "detail", "请填写建议内容"));
	}

	/** 建议记录，suggestionId 为建议编号中的文字 */
	Object suggestions(Map<String, String> p) throws Failure, JSONException {
		return serviceRecords(p, "Suggestions", p.getOrDefault("suggestionId", ""));
	}

	/** 建议详情 */
	Object suggestion(Map<String, String> p) throws Failure, JSONException {
		return serviceRecord(p, "Suggestions", "suggestionId");
	}

	/**
	 * 可申请售后的订单：orderId 为订单号中的文字，建议（table 为 Suggestions）时不含已建议的订单；新的在前分页。
	 * Data 为 {Total, Orders:[{Id, Status, CreateTime, Goods:[{Id, Url, Image, GoodsName, CanApply}]}]}
	 */
	private JSONObject orders(Map<String, String> p, String table) throws Failure, JSONException {
		String search = p.getOrDefault("orderId", "").trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject order : shop.rows("Orders", "UserId", shop.user(p).getString("UserId"))) {
			if (serviceable(order) && order.getString("Id").contains(search)
					&& !("Suggestions".equals(table) && shop.find(table, "OrderId", order.getString("Id")) != null))
				found.add(order);
		}
		JSONArray orders = new JSONArray();
		for (JSONObject order : page(found, p)) {
			JSONArray lines = order.getJSONArray("Goods"), goods = new JSONArray();
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				boolean open = "Returns".equals(table) ? open(order, line) : "Complaints".equals(table) && open(order, null);
				goods.put(new JSONObject().put("Id", line.get("Id")).put("Url", line.optString("Url")).put("Image", line.getString("Image"))
						.put("GoodsName", line.getString("GoodsName")).put("CanApply", !open));
			}
			orders.put(new JSONObject().put("Id", order.get("Id")).put("Status", order.getInt("Status")).put("CreateTime", order.getLong("CreateTime"))
					.put("Goods", goods));
		}
		return new JSONObject().put("Total", found.size()).put("Orders", orders);
	}

	/** 已付款到已收货的订单可申请售后 */
	private static boolean serviceable(JSONObject order) throws JSONException {
		int status = order.getInt("Status");
		return status == 20 || status == 25 || status == 30 || status == 40;
	}

	/** 参数 orderId 所指的本账户可申请售后的订单 */
	private JSONObject order(JSONObject user, Map<String, String> p) throws Failure, JSONException {
		JSONObject order = shop.find("Orders", "Id", Shop.require(p, "orderId", "缺少订单号"));
		if (order == null || !order.getString("UserId").equals(user.getString("UserId")))
			throw new Failure(7001, "订单不存在");
		if (!serviceable(order))
			throw new Failure(7002, "该订单不能申请售后服务");
		return order;
	}

	/** 订单中 Id 为 goodsId 的订单行，没有时为 null */
	private static JSONObject line(JSONObject order, String goodsId) throws JSONException {
		JSONArray lines = order.getJSONArray("Goods");
		for (int i = 0; i < lines.length(); i++) {
			if (lines.getJSONObject(i).getString("Id").equals(goodsId.trim()))
				return lines.getJSONObject(i);
		}
		return null;
	}

	/** 订单行有未关闭的退换货申请（line 为 null 时：订单有待回复的投诉） */
	private boolean open(JSONObject order, JSONObject line) throws JSONException {
		for (JSONObject row : shop.rows(line == null ? "Complaints" : "Returns", "OrderId", order.getString("Id"))) {
			if (line == null ? row.getInt("Status") == 10 : row.getString("GoodsId").equals(line.getString("Id")) && row.getInt("Status") % 10 != 5)
				return true;
		}
		return false;
	}

	/** 检查并写入申请的退款金额（大于 0，不超过该订单行的金额）、是否已收到货（订单已发货才可选）与申请说明 */
	private void fill(JSONObject row, Map<String, String> p) throws Failure, JSONException {
		JSONObject order = shop.find("Orders", "Id", row.getString("OrderId")), line = line(order, row.getString("GoodsId"));
		double money = -1;
		try {
			money = Double.parseDouble(Shop.require(p, "returnMoney", "请输入退款金额"));
		} catch (NumberFormatException e) {
		}
		if (!(money > 0) || money > Orders.money(line.getDouble("Price") * line.getInt("GoodsNumber")))
			throw new Failure(7005, "退款金额须大于 0 且不超过商品金额");
		boolean received = Boolean.parseBoolean(p.get("hadReceivedGoods"));
		if (received && order.getInt("Status") < 30)
			throw new Failure(7006, "订单尚未发货，不能选择已收到货");
		row.put("ReturnMoney", Orders.money(money)).put("HadReceived", received).put("Comments", Shop.require(p, "comments", "请填写申请说明"));
	}

	/** 参数 key 所指的本账户退货（isReturn）或换货申请 */
	private JSONObject record(Map<String, String> p, String key, boolean isReturn) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		JSONObject row = shop.find("Returns", "Id", Shop.require(p, key, "缺少申请编号"));
		if (row == null || !row.getString("UserId").equals(user.getString("UserId")) || row.getBoolean("IsReturn") != isReturn)
			throw new Failure(7010, isReturn ? "退货申请不存在" : "换货申请不存在");
		return row;
	}

	/** 退货或换货申请记录：search 为申请编号中的文字，新的在前分页。Data 为 {Total, Records} */
	private JSONObject records(Map<String, String> p, boolean isReturn, String search) throws Failure, JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : shop.rows("Returns", "UserId", shop.user(p).getString("UserId"))) {
			if (row.getBoolean("IsReturn") == isReturn && row.getString("Id").contains(search.trim()))
				found.add(row);
		}
		JSONArray records = new JSONArray();
		for (JSONObject row : page(found, p)) {
			JSONObject order = shop.find("Orders", "Id", row.getString("OrderId")), line = line(order, row.getString("GoodsId"));
			records.put(new JSONObject().put("Id", row.get("Id")).put("OrderId", row.get("OrderId")).put("GoodsName", line.getString("GoodsName"))
					.put("Image", line.getString("Image")).put("Url", line.optString("Url")).put("ApplyTime", row.getLong("CreateTime"))
					.put("Status", row.getInt("Status")).put("OrderStatus", order.getInt("Status")).put("IsSecond", row.getBoolean("IsSecond"))
					.put("HadReceived", row.getBoolean("HadReceived")));
		}
		return new JSONObject().put("Total", found.size()).put("Records", records);
	}

	/** 申请详情，Address 为寄回商品的地址（店铺所在市场与店铺的地址、店主与电话） */
	private JSONObject details(JSONObject row) throws JSONException {
		JSONObject order = shop.find("Orders", "Id", row.getString("OrderId"));
		JSONObject shopRow = shop.find("Shops", "Id", order.getString("ShopId")), market = shop.find("Markets", "Id", shopRow.getString("MarketId"));
		return new JSONObject().put("OrderId", row.get("OrderId")).put("GoodsName", line(order, row.getString("GoodsId")).getString("GoodsName"))
				.put("Status", row.getInt("Status")).put("HadReceived", row.getBoolean("HadReceived")).put("Comments", row.getString("Comments"))
				.put("HandleResult", row.optString("HandleResult")).put("CreateTime", row.getLong("CreateTime"))
				.put("ReturnMoney", row.getDouble("ReturnMoney")).put("Address", market.getString("Address") + " " + shopRow.getString("Address")
						+ "，" + shopRow.getString("Owner") + " 收，" + shopRow.getString("Mobile"));
	}

	/** 类型名称在 TYPES 中的下标，不在其中时以 message 失败 */
	private static int type(String name, String message) throws Failure {
		if (!TYPES.contains(name))
			throw new Failure(7020, message);
		return TYPES.indexOf(name);
	}

	/** 新的投诉或建议，待回复 */
	private Reply add(String table, String typeKey, JSONObject user, JSONObject order, int type, String detail) throws Failure, JSONException {
		boolean complaint = "Complaints".equals(table);
		long id = shop.nextId(table, "Id", complaint ? 810000000001L : 820000000001L);
		shop.data.getJSONArray(table).put(new JSONObject().put("Id", id).put("UserId", user.get("UserId")).put("OrderId", order.get("Id"))
				.put(typeKey, type).put("Detail", detail).put("Status", 10).put("HandleResult", "").put("CreateTime", System.currentTimeMillis()));
		return new Reply(null, complaint ? "投诉已提交" : "建议已提交");
	}

	/** 本账户的投诉或建议（table）：search 为编号中的文字，新的在前分页。Data 为 {Total, Records} */
	private JSONObject serviceRecords(Map<String, String> p, String table, String search) throws Failure, JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : shop.rows(table, "UserId", shop.user(p).getString("UserId"))) {
			if (row.getString("Id").contains(search.trim()))
				found.add(row);
		}
		return new JSONObject().put("Total", found.size()).put("Records", new JSONArray(page(found, p)));
	}

	/** 参数 key 所指的本账户投诉或建议 */
	private JSONObject serviceRecord(Map<String, String> p, String table, String key) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		JSONObject row = shop.find(table, "Id", Shop.require(p, key, "缺少编号"));
		if (row == null || !row.getString("UserId").equals(user.getString("UserId")))
			throw new Failure(7030, "Complaints".equals(table) ? "投诉不存在" : "建议不存在");
		return row;
	}

	/** 新的在前，按 pageIndex、pageSize 取出的一页，分页参数有误时失败 */
	private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> p) throws Failure {
		rows.sort((a, b) -> Long.compare(b.optLong("CreateTime"), a.optLong("CreateTime")));
		return Shop.page(rows, p);
	}
}
