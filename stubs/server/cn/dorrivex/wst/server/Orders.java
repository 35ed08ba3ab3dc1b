// Part of the stand-in for the shop's server (stubs/server), which can't be had here.
package cn.dorrivex.wst.server;

import cn.dorrivex.wst.server.ShopServer.Failure;
import cn.dorrivex.wst.server.ShopServer.Reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城服务器替身中的购物车、订单与支付接口。
 * <ul>
 * <li>购物车行 Carts {GoodsCartId, UserId, GoodsId（普通商品 Id 或系列子商品的 SubGoodsId）, GoodsNumber}。</li>
 * <li>订单 Orders {Id, UserId, ShopId, MarketId, Status, PaymentType（10001 货到付款，10002 在线支付）, DeliveryType（1 快递）,
 * CreateTime, AutoConfirmTime（已发货订单自动确认收货的时间，可无）, 收货人快照 ReceiverName、Mobile、DetailedAddress,
 * InvoiceInfo（"发票类型：…;发票抬头：…;发票内容：…"，不开发票时只有"发票内容：不开发票"）, 金额 TotalPrice（商品）、Freight、TaxAmount、
 * 已抵扣的 PayByWallet、PayByWSB（元）, AppVersion, Goods 订单行 [{Id（商品 Id 或 SubGoodsId）, GoodsName, GroupValue,
 * SubGroupValue, Image, Url, Price（成交单价）, GoodsNumber}], IsOverseas（海外订单，可无）}。一个店铺一单，货到付款时支持与不支持货到付款的商品分开成单。</li>
 * <li>海外订单（IsOverseas 的商品，须单独下单）：下单的账户须已实名认证，不开发票；每单税费（各商品 SingleGoodsTax × 数量）合计不超过 50 元时免征，
 * 运费在商品与税费满 199 元时免收，不足时收 10 元（App 订单页以各商品 Freight 之和减去运费优惠示之，见 Constants）。企业账户不能购买海外商品。</li>
 * <li>Status：10 待付款，20 已付款（App 显示为等待自提），25 货到付款待收货，30 已发货待收货，40 已收货，50 已取消。
 * 提交：在线支付 10、货到付款 25；支付付清 10 → 20；确认收货 20/25/30 → 40；取消 10/25 → 50。</li>
 * <li>订单总额 = TotalPrice + Freight + TaxAmount；实付金额 = 订单总额 − PayByWallet − PayByWSB（详情的 AllTotalPrice，
 * 列表的 PayAmount 对待付款订单也是它，对其余订单为订单总额）。取消时退回已抵扣的金额与库存。</li>
 * <li>支付写入的账目：钱包 WalletRecords {UserId, Income, Outgo, Balance, Remarks, HappenTime}，
 * 微赚币 WSBRecords {UserId, GainWSB, ConsumeWSB, Balance, Remarks, HappenTime}（100 微赚币 = 1 元），
 * 消费 Consumptions {UserId, OrderId, Amount, Remarks, ConsumptionTime}（每单的抵扣；货到付款的订单在确认收货时记全额）；
 * 余额在 Users.Wallet 与 Users.WSB，支付密码为 Users.PaymentPassword。每次支付一行 Payments {PaymentId, UserId, OrderIds, PayByWallet, PayByWSB, NeedPay,
 * CreateTime}；在线支付（NeedPay 部分）的结果不会回到这里，订单保持待付款。</li>
 * </ul>
 */
class Orders {

	private final Shop shop;

	Orders(Shop shop, ShopServer server) {
		this.shop = shop;
		server.route("/app/order/GetShoppingCart", this::cart);
		server.route("/app/order/AddGoodsToCart", this::addToCart);
		server.route("/app/order/RemoveGoodsFromCart", this::removeFromCart);
		server.route("/app/order/UpdateGoodsNumberToCart", this::updateCart);
		server.route("/app/goods/GetGoodsOverviewInfo", this::overview);
		server.route("/app/order/SubmitOrder", this::submit);
		server.route("/app/customer/GetAccountBalance", this::balance);
		server.route("/app/order/Pay", this::pay);
		server.route("/app/order/GetCustomerOrders", this::orders);
		server.route("/app/order/GetNewOrderDetails", this::details);
		server.route("/app/order/CancelOrder", this::cancel);
		server.route("/app/order/ConfirmGoodsReceipt", this::confirmReceipt);
	}

	/** 账户的购物车：每行带所在店铺名与商品信息（价格档位、库存、是否海外、税费与运费） */
	Object cart(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		JSONArray result = new JSONArray();
		for (JSONObject row : shop.rows("Carts", "UserId", user.getString("UserId"))) {
			JSONObject[] found = shop.goods(row.getString("GoodsId"));
			JSONObject goods = found[0], item = found[1];
			JSONObject info = new JSONObject().put("Id", row.get("GoodsId")).put("OverviewImage", goods.getString("Image"))
					.put("Price", goods.getDouble("Price")).put("LastestPrice", goods.getDouble("LastestPrice"))
					.put("IsSeries", item != null).put("GroupId", goods.get("Id")).put("StockNumber", stock(found))
					.put("IsSupportPostPay", goods.optBoolean("IsSupportPostPay")).put("IsOverseas", goods.optBoolean("IsOverseas"))
					.put("Freight", goods.optDouble("Freight", 0)).put("SingleGoodsTax", goods.optDouble("SingleGoodsTax", 0))
					.put("SeriesPrice", goods.getJSONArray("SeriesPrice"));
			info.put("GoodsName", item == null ? goods.getString("GoodsName")
					: goods.getString("GoodsName") + " " + item.getString("GroupValue") + " " + item.getString("SubGroupValue"));
			JSONObject shopRow = shop.find("Shops", "Id", goods.getString("ShopId"));
			result.put(new JSONObject().put("GoodsCartId", row.get("GoodsCartId")).put("GoodsNumber", row.getInt("GoodsNumber"))
					.put("shopName", shopRow.getString("Name")).put("GoodsInfo", info));
		}
		return result;
	}

	/** 加入购物车：goodsList 为 "Id|数量&Id|数量"；已在车中的商品累加数量，不得超过库存。Data 为车中行数 */
	Object addToCart(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		String userId = user.getString("UserId");
		for (String pair : Shop.require(p, "goodsList", "请选择商品").split("&")) {
			String[] part = pair.split("\\|");
			JSONObject[] found = listed(part);
			if (found[0].optInt("Status", 10) != 10)
				throw new Failure(3003, "商品已下架");
			if (found[0].optBoolean("IsOverseas") && user.optInt("UserType") == 2)
				throw new Failure(8010, "企业用户不能购买海外商品");
			int number = Shop.parseNumber(part[1]);
			if (number < 1)
				throw new Failure(3004, "购买数量有误");
			JSONObject row = null;
			for (JSONObject cart : shop.rows("Carts", "UserId", userId))
				row = part[0].equals(cart.getString("GoodsId")) ? cart : row;
			number += row == null ? 0 : row.getInt("GoodsNumber");
			if (number > stock(found))
				throw new Failure(3005, "库存不足");
			if (row == null) {
				row = new JSONObject().put("GoodsCartId", shop.nextId("Carts", "GoodsCartId", 300000000001L)).put("UserId", user.get("UserId"))
						.put("GoodsId", found[1] == null ? found[0].get("Id") : found[1].get("SubGoodsId"));
				shop.data.getJSONArray("Carts").put(row);
			}
			row.put("GoodsNumber", number);
		}
		return new Reply(shop.rows("Carts", "UserId", userId).size(), "已加入购物车");
	}

	/** goodsList 一项 "Id|数量" 所指的商品（见 Shop.goods）：须存在，系列商品须指明规格 */
	private JSONObject[] listed(String[] part) throws Failure, JSONException {
		JSONObject[] found = part.length == 2 ? shop.goods(part[0]) : null;
		if (found == null)
			throw new Failure(3001, "商品不存在");
		if (found[1] == null && found[0].optBoolean("IsSeries"))
			throw new Failure(3002, "请选择商品规格");
		return found;
	}

	/** 从购物车删除：goodsCartIds 为逗号分隔的本账户购物车行 Id */
	Object removeFromCart(Map<String, String> p) throws Failure, JSONException {
		String userId = shop.user(p).getString("UserId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String id : Shop.require(p, "goodsCartIds", "请选择要删除的商品").split(","))
			rows.add(cartRow(userId, id));
		JSONArray carts = shop.data.getJSONArray("Carts");
		for (int i = carts.length() - 1; i >= 0; i--) {
			if (rows.contains(carts.getJSONObject(i)))
				carts.remove(i);
		}
		return new Reply(null, "已删除");
	}

	/** 修改购物车数量：goodsList 为 "购物车行Id|数量&…"，数量为 1 到库存 */
	Object updateCart(Map<String, String> p) throws Failure, JSONException {
		String userId = shop.user(p).getString("UserId");
		Map<JSONObject, Integer> numbers = new LinkedHashMap<JSONObject, Integer>();
		for (String pair : Shop.require(p, "goodsList", "请选择商品").split("&")) {
			String[] part = pair.split("\\|");
			JSONObject row = cartRow(userId, part[0]);
			int number = part.length == 2 ? Shop.parseNumber(part[1]) : -1;
			if (number < 1)
				throw new Failure(3004, "购买数量有误");
			if (number > stock(shop.goods(row.getString("GoodsId"))))
				throw new Failure(3005, "库存不足");
			numbers.put(row, number);
		}
		for (Map.Entry<JSONObject, Integer> entry : numbers.entrySet())
			entry.getKey().put("GoodsNumber", entry.getValue());
		return new Reply(null, "已保存");
	}

	/** 本账户的一行购物车 */
	private JSONObject cartRow(String userId, String id) throws Failure, JSONException {
		JSONObject row = shop.find("Carts", "GoodsCartId", id.trim());
		if (row == null || !userId.equals(row.getString("UserId")))
			throw new Failure(3006, "购物车中没有该商品");
		return row;
	}

	/** 商品概况：按 goodsIdList 的顺序逐个返回 {GoodsName, Price, LastestPrice, StockNumber, Status}，找不到的商品为已删除（30） */
	Object overview(Map<String, String> p) throws Failure, JSONException {
		JSONArray result = new JSONArray();
		for (String id : Shop.require(p, "goodsIdList", "请选择商品").split(",")) {
			JSONObject[] found = shop.goods(id.trim());
			JSONObject item = new JSONObject().put("Status", found == null ? 30 : found[0].optInt("Status", 10));
			if (found != null)
				item.put("GoodsName", found[0].getString("GoodsName")).put("Price", found[0].getDouble("Price"))
						.put("LastestPrice", found[0].getDouble("LastestPrice")).put("StockNumber", stock(found));
			result.put(item);
		}
		return result;
	}

	/**
	 * 提交订单：goodsList 为 "商品Id|数量&…"。按店铺（货到付款时再按商品是否支持货到付款）分单，单价取该商品在单中总数量所在的价格档位，
	 * 快照收货地址与发票，扣减库存，从购物车移除已下单的商品。Data 为 [{OrderId, PaymentType, Price（应付）}]
	 */
	Object submit(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		JSONObject address = shop.find("Addresses", "Id", Shop.require(p, "deliveryAddressId", "请选择收货地址"));
		if (address == null || !address.getString("UserId").equals(user.getString("UserId")))
			throw new Failure(3010, "收货地址不存在");
		int paymentType = Shop.parseNumber(Shop.require(p, "paymentType", "请选择支付方式"));
		if (paymentType != 10001 && paymentType != 10002)
			throw new Failure(3020, "支付方式有误");
		boolean overseas = Boolean.parseBoolean(p.get("IsOverseas"));
		if (overseas && user.optString("DocumentNumber").isEmpty())
			throw new Failure(8011, "海外商品须实名购买，请先填写真实姓名与身份证号码");
		int content = overseas ? 1 : Shop.parseNumber(Shop.require(p, "invoiceContent", "请选择发票内容"));
		int type = Shop.parseNumber(p.getOrDefault("invoiceType", "1"));
		if (content < 1 || content > INVOICE_CONTENTS.length || type < 1 || type > INVOICE_TYPES.length)
			throw new Failure(3021, "发票信息有误");
		String invoice = "发票内容：" + INVOICE_CONTENTS[content - 1];
		if (content > 1)
			invoice = "发票类型：" + INVOICE_TYPES[type - 1] + ";发票抬头：" + Shop.require(p, "invoiceTitle", "请填写发票抬头") + ";" + invoice;
		// 各单的订单行，键为 店铺Id/是否货到付款
		Map<String, JSONArray> lines = new LinkedHashMap<String, JSONArray>();
		List<JSONObject[]> bought = new ArrayList<JSONObject[]>();
		for (String pair : Shop.require(p, "goodsList", "请选择商品").split("&")) {
			String[] part = pair.split("\\|");
			JSONObject[] found = listed(part);
			JSONObject goods = found[0], item = found[1];
			if (goods.optInt("Status", 10) != 10)
				throw new Failure(3003, goods.getString("GoodsName") + " 已下架");
			if (goods.optBoolean("IsOverseas") != overseas)
				throw new Failure(8012, goods.getString("GoodsName") + (overseas ? " 不是海外商品" : " 是海外商品，请在海外购下单"));
			int number = Shop.parseNumber(part[1]);
			if (number < 1)
				throw new Failure(3004, "购买数量有误");
			if (number > stock(found))
				throw new Failure(3005, goods.getString("GoodsName") + " 库存不足");
			boolean cash = paymentType == 10001 && goods.optBoolean("IsSupportPostPay");
			String key = goods.getString("ShopId") + "/" + cash;
			if (!lines.containsKey(key))
				lines.put(key, new JSONArray());
			JSONObject line = new JSONObject().put("Id", item == null ? goods.get("Id") : item.get("SubGoodsId"))
					.put("GoodsName", goods.getString("GoodsName")).put("GroupValue", item == null ? "" : item.getString("GroupValue"))
					.put("SubGroupValue", item == null ? "" : item.getString("SubGroupValue")).put("Image", goods.getString("Image"))
					.put("Url", goods.optString("GoodsUrl")).put("GoodsNumber", number);
			lines.get(key).put(line);
			bought.add(new JSONObject[] { goods, item, line });
		}
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (Map.Entry<String, JSONArray> entry : lines.entrySet()) {
			JSONObject shopRow = shop.find("Shops", "Id", entry.getKey().split("/")[0]);
			JSONObject order = new JSONObject().put("UserId", user.get("UserId")).put("ShopId", shopRow.get("Id"))
					.put("MarketId", shopRow.get("MarketId")).put("Status", entry.getKey().endsWith("true") ? 25 : 10)
					.put("PaymentType", entry.getKey().endsWith("true") ? 10001 : 10002).put("DeliveryType", 1)
					.put("ReceiverName", address.getString("ReceiverName"))
					.put("Mobile", address.optString("Mobile").isEmpty() ? address.optString("Telephone") : address.getString("Mobile"))
					.put("DetailedAddress", address.getString("Province") + " " + address.getString("City") + " " + address.getString("County")
							+ " " + address.getString("DetailedAddress"))
					.put("InvoiceInfo", invoice).put("Goods", entry.getValue()).put("AppVersion", p.getOrDefault("appVersion", ""));
			if (overseas)
				order.put("IsOverseas", true);
			price(order);
			orders.add(order);
		}
		// 检查都通过后才改动数据
		JSONArray result = new JSONArray();
		for (JSONObject order : orders) {
			order.put("Id", shop.nextId("Orders", "Id", 400000000001L)).put("CreateTime", System.currentTimeMillis());
			append("Orders", order);
			result.put(new JSONObject().put("OrderId", order.get("Id")).put("PaymentType", order.get("PaymentType")).put("Price", payAmount(order)));
		}
		JSONArray carts = shop.data.getJSONArray("Carts");
		for (JSONObject[] found : bought) {
			(found[1] != null ? found[1] : found[0]).put("StockNumber", stock(found) - found[2].getInt("GoodsNumber"));
			for (int i = carts.length() - 1; i >= 0; i--) {
				JSONObject row = carts.getJSONObject(i);
				if (found[2].getString("Id").equals(row.getString("GoodsId")) && user.getString("UserId").equals(row.getString("UserId")))
					carts.remove(i);
			}
		}
		return new Reply(result, "订单提交成功");
	}

	private static final String[] INVOICE_CONTENTS = { "不开发票", "明细", "办公用品（附购物清单）" };
	private static final String[] INVOICE_TYPES = { "普通发票（纸质）", "增值税发票" };

	/**
	 * 订单的单价与金额：同一商品（含其系列子商品）按单中总数量取价格档位，没有覆盖该数量的档位时失败；
	 * 运费与税费为各商品的 Freight、SingleGoodsTax × 数量（国内商品没有，为 0），海外订单再按免税与免运费的规则计
	 */
	private void price(JSONObject order) throws Failure, JSONException {
		JSONArray lines = order.getJSONArray("Goods");
		Map<String, Integer> numbers = new HashMap<String, Integer>();
		for (int i = 0; i < lines.length(); i++) {
			String goodsId = shop.goods(lines.getJSONObject(i).getString("Id"))[0].getString("Id");
			numbers.merge(goodsId, lines.getJSONObject(i).getInt("GoodsNumber"), Integer::sum);
		}
		double total = 0, freight = 0, tax = 0;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i), goods = shop.goods(line.getString("Id"))[0];
			int number = numbers.get(goods.getString("Id"));
			JSONArray tiers = goods.getJSONArray("SeriesPrice");
			for (int j = 0; j < tiers.length() && !line.has("Price"); j++) {
				JSONObject tier = tiers.getJSONObject(j);
				if (number >= tier.getInt("StartNumber") && number <= tier.getInt("EndNumber"))
					line.put("Price", tier.getDouble("Price"));
			}
			if (!line.has("Price"))
				throw new Failure(3022, goods.getString("GoodsName") + " 的购买数量不在批发数量范围内");
			total += line.getDouble("Price") * line.getInt("GoodsNumber");
			freight += goods.optDouble("Freight", 0);
			tax += goods.optDouble("SingleGoodsTax", 0) * line.getInt("GoodsNumber");
		}
		if (order.optBoolean("IsOverseas")) {
			tax = tax > 50 ? tax : 0;
			freight = total + tax >= 199 ? 0 : 10;
		}
		order.put("TotalPrice", money(total)).put("Freight", money(freight)).put("TaxAmount", money(tax)).put("PayByWallet", 0.0).put("PayByWSB", 0.0);
	}

	/** 账户余额：{Wallet（元）, WSB（微赚币）} */
	Object balance(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		return new JSONObject().put("Wallet", user.getDouble("Wallet")).put("WSB", user.getLong("WSB"));
	}

	/**
	 * 支付：orderIdList 为逗号分隔的本账户待付款订单。使用钱包（payByWallet，元）或微赚币（payByWSB，折合的元）抵扣时
	 * 须有正确的支付密码，余额足够且抵扣不超过应付；抵扣从余额中扣除并记账，按订单顺序分摊，付清的订单变为已付款。
	 * Data 为 {PaymentId, NeedPay（还需在线支付的金额）}
	 */
	Object pay(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		List<JSONObject> orders = new ArrayList<JSONObject>();
		double due = 0;
		for (String id : Shop.require(p, "orderIdList", "请选择订单").split(",")) {
			JSONObject order = order(user, id);
			if (order.getInt("Status") != 10)
				throw new Failure(3025, "订单 " + id.trim() + " 不是待付款订单");
			orders.add(order);
			due += payAmount(order);
		}
		double wallet = amount(p.get("payByWallet")), wsbMoney = amount(p.get("payByWSB"));
		long wsb = Math.round(wsbMoney * 100);
		if (wallet > 0 || wsb > 0) {
			if (!user.getString("PaymentPassword").equals(p.get("paymentPassword")))
				throw new Failure(3030, "支付密码错误");
			if (wallet > user.getDouble("Wallet") || wsb > user.getLong("WSB"))
				throw new Failure(3031, "账户余额不足");
			if (money(wallet + wsbMoney) > money(due))
				throw new Failure(3032, "抵扣金额超过应付金额");
		}
		String remarks = "支付订单 " + p.get("orderIdList");
		spend(user, wallet, wsb, remarks);
		double walletLeft = wallet, wsbLeft = wsbMoney;
		for (JSONObject order : orders) {
			double byWallet = Math.min(walletLeft, payAmount(order));
			order.put("PayByWallet", money(order.getDouble("PayByWallet") + byWallet));
			double byWSB = Math.min(wsbLeft, payAmount(order));
			order.put("PayByWSB", money(order.getDouble("PayByWSB") + byWSB));
			walletLeft -= byWallet;
			wsbLeft -= byWSB;
			if (byWallet + byWSB > 0)
				append("Consumptions", new JSONObject().put("UserId", user.get("UserId")).put("OrderId", order.get("Id"))
						.put("Amount", money(byWallet + byWSB)).put("Remarks", "钱包、微赚币抵扣").put("ConsumptionTime", System.currentTimeMillis()));
			if (payAmount(order) == 0)
				order.put("Status", 20).put("PaidTime", System.currentTimeMillis());
		}
		double needPay = money(due - wallet - wsbMoney);
		JSONObject payment = new JSONObject().put("PaymentId", shop.nextId("Payments", "PaymentId", 700000000001L)).put("UserId", user.get("UserId"))
				.put("OrderIds", p.get("orderIdList")).put("PayByWallet", wallet).put("PayByWSB", wsbMoney).put("NeedPay", needPay)
				.put("CreateTime", System.currentTimeMillis());
		append("Payments", payment);
		return new Reply(new JSONObject().put("PaymentId", payment.get("PaymentId")).put("NeedPay", needPay), needPay == 0 ? "支付成功" : "请完成在线支付");
	}

	/** 抵扣金额参数：没有时为 0，不是非负数时失败 */
	private static double amount(String value) throws Failure {
		try {
			double amount = value == null ? 0 : Double.parseDouble(value);
			if (amount >= 0)
				return amount;
		} catch (NumberFormatException e) {
		}
		throw new Failure(3033, "抵扣金额有误");
	}

	/**
	 * 钱包与微赚币的变动：从余额中扣除（负数为退回）并各记一行账目
	 */
	private void spend(JSONObject user, double wallet, long wsb, String remarks) throws JSONException {
		long now = System.currentTimeMillis();
		if (wallet != 0) {
			user.put("Wallet", money(user.getDouble("Wallet") - wallet));
			append("WalletRecords", new JSONObject().put("UserId", user.get("UserId")).put("Income", Math.max(-wallet, 0))
					.put("Outgo", Math.max(wallet, 0)).put("Balance", user.getDouble("Wallet")).put("Remarks", remarks).put("HappenTime", now));
		}
		if (wsb != 0) {
			user.put("WSB", user.getLong("WSB") - wsb);
			append("WSBRecords", new JSONObject().put("UserId", user.get("UserId")).put("GainWSB", Math.max(-wsb, 0))
					.put("ConsumeWSB", Math.max(wsb, 0)).put("Balance", user.getLong("WSB")).put("Remarks", remarks).put("HappenTime", now));
		}
	}

	/**
	 * 我的订单：statusId 0 为全部，30 为待收货（20、25、30），其余为该状态；orderId 为订单号中的文字；
	 * 新的在前，按 pageIndex、pageSize 分页。Data 为 {Total, Orders}，PayAmount 对待付款订单为还需支付的金额，其余为订单总额
	 */
	Object orders(Map<String, String> p) throws Failure, JSONException {
		String userId = shop.user(p).getString("UserId");
		int status = Shop.parseNumber(p.getOrDefault("statusId", "0"));
		String search = p.getOrDefault("orderId", "").trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject order : shop.rows("Orders", "UserId", userId)) {
			int s = order.getInt("Status");
			if ((status == 0 || s == status || status == 30 && (s == 20 || s == 25)) && order.getString("Id").contains(search))
				found.add(order);
		}
		found.sort((a, b) -> Long.compare(b.optLong("CreateTime"), a.optLong("CreateTime")));
		JSONArray page = new JSONArray();
		for (JSONObject order : Shop.page(found, p)) {
			JSONObject item = new JSONObject().put("CanAutoConfirm", order.has("AutoConfirmTime") ? 1 : 0)
					.put("PayAmount", order.getInt("Status") == 10 ? payAmount(order) : total(order));
			for (String key : new String[] { "Id", "Status", "ReceiverName", "CreateTime", "AutoConfirmTime", "TotalPrice", "Freight", "TaxAmount",
					"MarketId", "Goods" })
				item.put(key, order.opt(key));
			page.put(item);
		}
		return new JSONObject().put("Total", found.size()).put("Orders", page);
	}

	/** 订单详情（只凭 orderId）：收货人、发票、支付信息、店铺、订单行与 StatusId */
	Object details(Map<String, String> p) throws Failure, JSONException {
		JSONObject order = shop.find("Orders", "Id", Shop.require(p, "orderId", "缺少订单号"));
		if (order == null)
			throw new Failure(3024, "订单不存在");
		boolean cash = order.getInt("PaymentType") == 10001;
		JSONObject payment = new JSONObject().put("AllTotalPrice", payAmount(order)).put("PaymentType", cash ? "货到付款" : "在线支付")
				.put("RealFreight", order.getDouble("Freight")).put("RealTax", order.getDouble("TaxAmount"))
				.put("PayAfterArrival", cash ? payAmount(order) : 0).put("NeedToPay", total(order))
				.put("PayByWallet", order.getDouble("PayByWallet")).put("PayByWSB", order.getDouble("PayByWSB"));
		JSONObject shopRow = shop.find("Shops", "Id", order.getString("ShopId"));
		JSONObject result = new JSONObject().put("StatusId", order.getInt("Status")).put("PaymentInfo", payment)
				.put("ShopInfo", new JSONObject().put("Name", shopRow.getString("Name")).put("Owner", shopRow.getString("Owner"))
						.put("Mobile", shopRow.getString("Mobile")));
		for (String key : new String[] { "CreateTime", "ReceiverName", "Mobile", "DetailedAddress", "InvoiceInfo", "Goods" })
			result.put(key, order.get(key));
		return result;
	}

	/** 取消订单：待付款或货到付款待收货的订单变为已取消，退回已抵扣的金额与库存 */
	Object cancel(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		JSONObject order = order(user, Shop.require(p, "orderId", "缺少订单号"));
		if (order.getInt("Status") != 10 && order.getInt("Status") != 25)
			throw new Failure(3025, "该订单不能取消");
		spend(user, -order.getDouble("PayByWallet"), -Math.round(order.getDouble("PayByWSB") * 100), "取消订单 " + order.get("Id") + " 退回");
		order.put("Status", 50).put("PayByWallet", 0.0).put("PayByWSB", 0.0);
		JSONArray lines = order.getJSONArray("Goods");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject[] found = shop.goods(lines.getJSONObject(i).getString("Id"));
			if (found != null)
				(found[1] != null ? found[1] : found[0]).put("StockNumber", stock(found) + lines.getJSONObject(i).getInt("GoodsNumber"));
		}
		return new Reply(null, "订单已取消");
	}

	/** 确认收货：已付款、货到付款待收货或已发货的订单变为已收货；货到付款的订单此时记一行消费；订单总额每元得 1 积分（记入 ScoreRecords） */
	Object confirmReceipt(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		JSONObject order = order(user, Shop.require(p, "orderId", "缺少订单号"));
		int status = order.getInt("Status");
		if (status != 20 && status != 25 && status != 30)
			throw new Failure(3025, "该订单不能确认收货");
		if (status == 25)
			append("Consumptions", new JSONObject().put("UserId", user.get("UserId")).put("OrderId", order.get("Id"))
					.put("Amount", payAmount(order)).put("Remarks", "货到付款").put("ConsumptionTime", System.currentTimeMillis()));
		order.put("Status", 40).put("ReceiveTime", System.currentTimeMillis());
		long score = (long) total(order);
		user.put("Score", user.optLong("Score") + score);
		append("ScoreRecords", new JSONObject().put("UserId", user.get("UserId")).put("GainScore", score).put("ConsumeScore", 0)
				.put("Remarks", "订单 " + order.get("Id") + " 确认收货").put("HappenTime", System.currentTimeMillis()));
		return new Reply(null, "已确认收货");
	}

	/** 在表 table 末尾加一行，表不存在时先建 */
	private void append(String table, JSONObject row) throws JSONException {
		shop.rows(table, null, null);
		shop.data.getJSONArray(table).put(row);
	}

	/** 本账户的一个订单 */
	private JSONObject order(JSONObject user, String id) throws Failure, JSONException {
		JSONObject order = shop.find("Orders", "Id", id.trim());
		if (order == null || !order.getString("UserId").equals(user.getString("UserId")))
			throw new Failure(3024, "订单不存在");
		return order;
	}

	/** 订单总额：商品、运费与税费之和 */
	static double total(JSONObject order) throws JSONException {
		return money(order.getDouble("TotalPrice") + order.getDouble("Freight") + order.getDouble("TaxAmount"));
	}

	/** 应付（实付）金额：订单总额减去已抵扣的部分 */
	static double payAmount(JSONObject order) throws JSONException {
		return money(total(order) - order.getDouble("PayByWallet") - order.getDouble("PayByWSB"));
	}

	/** 金额保留两位小数 */
	static double money(double value) {
		return Math.round(value * 100) / 100.0;
	}

	/** 库存：系列子商品为其自身库存，否则为商品库存 */
	static int stock(JSONObject[] found) throws JSONException {
		return (found[1] != null ? found[1] : found[0]).getInt("StockNumber");
	}
}
