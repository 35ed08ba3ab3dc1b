package cn.dorrivex.wst.server;

import cn.dorrivex.wst.server.ShopServer.Failure;
import cn.dorrivex.wst.server.ShopServer.Reply;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城服务器替身中的购物车接口。购物车行为 Carts 表中的 {GoodsCartId, UserId, GoodsId, GoodsNumber}，
 * GoodsId 为普通商品 Id 或系列子商品的 SubGoodsId。
 */
class Orders {

	private final Shop shop;

	Orders(Shop shop, ShopServer server) {
		this.shop = shop;
		server.route("/app/order/GetShoppingCart", this::cart);
		server.route("/app/order/AddGoodsToCart", this::addToCart);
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
			JSONObject[] found = part.length == 2 ? shop.goods(part[0]) : null;
			if (found == null)
				throw new Failure(3001, "商品不存在");
			if (found[1] == null && found[0].optBoolean("IsSeries"))
				throw new Failure(3002, "请选择商品规格");
			if (found[0].optInt("Status", 10) != 10)
				throw new Failure(3003, "商品已下架");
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

	/** 库存：系列子商品为其自身库存，否则为商品库存 */
	static int stock(JSONObject[] found) throws JSONException {
		return (found[1] != null ? found[1] : found[0]).getInt("StockNumber");
	}
}
