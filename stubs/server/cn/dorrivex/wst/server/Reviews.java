// Part of the stand-in for the shop's server (stubs/server), which can't be had here.
package cn.dorrivex.wst.server;

import cn.dorrivex.wst.server.ShopServer.Failure;
import cn.dorrivex.wst.server.ShopServer.Reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城服务器替身中的社区中心接口：已收货订单中商品的评价与追评。
 * 评价记在商品评价表 Evaluates {Id, GoodsId（系列子商品记其商品）, UserId, EvaluateScore（1 到 5 星）, Comments, EvaluateTime,
 * AddEvaluateDatails 与 AddEvaluateTime（追评，可无）, OrderId, OrderGoodsId（订单行的商品 Id 或 SubGoodsId）}。
 * 订单行的评价状态由它得出：1 待评价，2 已评价（可追评），3 已追评。
 */
class Reviews {

	private final Shop shop;

	Reviews(Shop shop, ShopServer server) {
		this.shop = shop;
		server.route("/app/customer/GetOrdersForComments", this::lines);
		server.route("/app/customer/GetGoodsComments", this::comments);
		server.route("/app/customer/CommentOnGoods", this::comment);
		server.route("/app/customer/AdditionalCommentOnGoods", this::addComment);
	}

	/** 可评价的商品：账户已收货（Status 40）订单的各行，订单新的在前分页；Data 为 {Total, Orders:[{Id（订单号）, GoodsId, GoodsName, Image, Url, Status, CreateTime}]} */
	Object lines(Map<String, String> p) throws Failure, JSONException {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (JSONObject order : shop.rows("Orders", "UserId", shop.user(p).getString("UserId"))) {
			if (order.getInt("Status") == 40)
				orders.add(order);
		}
		orders.sort(Comparator.comparingLong((JSONObject order) -> order.optLong("CreateTime")).reversed());
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (JSONObject order : orders) {
			JSONArray goods = order.getJSONArray("Goods");
			for (int i = 0; i < goods.length(); i++) {
				JSONObject line = goods.getJSONObject(i), evaluate = evaluate(order, line);
				lines.add(new JSONObject().put("Id", order.get("Id")).put("GoodsId", line.get("Id"))
						.put("GoodsName", (line.getString("GoodsName") + " " + line.optString("GroupValue") + " " + line.optString("SubGroupValue")).trim())
						.put("Image", line.getString("Image")).put("Url", line.optString("Url")).put("CreateTime", order.getLong("CreateTime"))
						.put("Status", evaluate == null ? 1 : evaluate.has("AddEvaluateTime") ? 3 : 2));
			}
		}
		return new JSONObject().put("Total", lines.size()).put("Orders", new JSONArray(Shop.page(lines, p)));
	}

	/** 订单行的评价：{Comments, EvaluateScore, EvaluateTime} */
	Object comments(Map<String, String> p) throws Failure, JSONException {
		JSONObject[] line = line(p);
		JSONObject evaluate = evaluate(line[0], line[1]);
		if (evaluate == null)
			throw new Failure(6055, "该商品还没有评价");
		return new JSONObject().put("Comments", evaluate.getString("Comments")).put("EvaluateScore", evaluate.getInt("EvaluateScore"))
				.put("EvaluateTime", evaluate.getLong("EvaluateTime"));
	}

	/** 评价：score 为 1 到 5 星，comments 必填；订单的每一行只能评价一次，评价记入 Evaluates，商品的评价中随即可见 */
	Object comment(Map<String, String> p) throws Failure, JSONException {
		JSONObject[] line = line(p);
		int score = Shop.parseNumber(Shop.require(p, "score", "请给商品评分"));
		if (score < 1 || score > 5)
			throw new Failure(6053, "评分应为 1 到 5 星");
		String comments = Shop.require(p, "comments", "请输入评价内容");
		if (evaluate(line[0], line[1]) != null)
			throw new Failure(6054, "该商品已评价");
		JSONObject evaluate = new JSONObject().put("Id", shop.nextId("Evaluates", "Id", 700000000001L))
				.put("GoodsId", shop.goods(line[1].getString("Id"))[0].get("Id")).put("UserId", line[0].get("UserId")).put("EvaluateScore", score)
				.put("Comments", comments).put("EvaluateTime", System.currentTimeMillis()).put("OrderId", line[0].get("Id"))
				.put("OrderGoodsId", line[1].get("Id"));
		shop.data.getJSONArray("Evaluates").put(evaluate);
		return new Reply(null, "评价成功");
	}

	/** 追评：须已评价且还没有追评，comments 必填 */
	Object addComment(Map<String, String> p) throws Failure, JSONException {
		JSONObject[] line = line(p);
		String comments = Shop.require(p, "comments", "请输入追评内容");
		JSONObject evaluate = evaluate(line[0], line[1]);
		if (evaluate == null)
			throw new Failure(6055, "请先发表评价");
		if (evaluate.has("AddEvaluateTime"))
			throw new Failure(6056, "已追加过评价");
		evaluate.put("AddEvaluateDatails", comments).put("AddEvaluateTime", System.currentTimeMillis());
		return new Reply(null, "追评成功");
	}

	/** 参数 orderId、goodsId 所指的账户已收货订单及其一行：{订单, 订单行} */
	private JSONObject[] line(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		JSONObject order = shop.find("Orders", "Id", Shop.require(p, "orderId", "缺少订单号"));
		if (order == null || !order.getString("UserId").equals(user.getString("UserId")))
			throw new Failure(6050, "订单不存在");
		if (order.getInt("Status") != 40)
			throw new Failure(6051, "确认收货后才能评价");
		String goodsId = Shop.require(p, "goodsId", "缺少商品编号");
		JSONArray goods = order.getJSONArray("Goods");
		for (int i = 0; i < goods.length(); i++) {
			if (goods.getJSONObject(i).getString("Id").equals(goodsId))
				return new JSONObject[] { order, goods.getJSONObject(i) };
		}
		throw new Failure(6052, "订单中没有该商品");
	}

	/** 订单行的评价，没有时为 null */
	private JSONObject evaluate(JSONObject order, JSONObject line) throws JSONException {
		for (JSONObject evaluate : shop.rows("Evaluates", "OrderId", order.getString("Id"))) {
			if (evaluate.getString("OrderGoodsId").equals(line.getString("Id")))
				return evaluate;
		}
		return null;
	}
}
