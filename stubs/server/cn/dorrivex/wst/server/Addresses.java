// Part of the stand-in for the shop's server (stubs/server), which can't be had here.
package cn.dorrivex.wst.server;

import cn.dorrivex.wst.server.ShopServer.Failure;
import cn.dorrivex.wst.server.ShopServer.Reply;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城服务器替身中的收货地址接口。地址为 Addresses 表中的 {Id, UserId, ReceiverName, Province, City, County（地区名称）,
 * DetailedAddress, Mobile, Telephone, Email, AddressAliasName, IsDefault}，每个账户至多一个默认地址。
 */
class Addresses {

	private final Shop shop;

	Addresses(Shop shop, ShopServer server) {
		this.shop = shop;
		server.route("/app/customer/getaddresses", this::list);
		server.route("/app/customer/AddAddress", this::add);
		server.route("/app/customer/UpdateAddress", this::update);
		server.route("/app/customer/SetDefaultAddress", this::setDefault);
		server.route("/app/customer/RemoveAddress", this::remove);
	}

	/** 账户的收货地址 */
	Object list(Map<String, String> p) throws Failure, JSONException {
		return new JSONArray(shop.rows("Addresses", "UserId", shop.user(p).getString("UserId")));
	}

	/** 新增地址（不是默认地址），Data 为新地址的 Id */
	Object add(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = shop.user(p);
		JSONObject address = fill(new JSONObject(), p);
		address.put("Id", shop.nextId("Addresses", "Id", 600000000001L)).put("UserId", user.get("UserId")).put("IsDefault", false);
		shop.data.getJSONArray("Addresses").put(address);
		return new Reply(address.getLong("Id"), "添加成功");
	}

	/** 修改本账户的一个地址 */
	Object update(Map<String, String> p) throws Failure, JSONException {
		fill(own(p), p);
		return new Reply(null, "保存成功");
	}

	/** 设为默认地址：账户的其他地址不再是默认地址 */
	Object setDefault(Map<String, String> p) throws Failure, JSONException {
		JSONObject address = own(p);
		for (JSONObject row : shop.rows("Addresses", "UserId", address.getString("UserId")))
			row.put("IsDefault", row == address);
		return new Reply(null, "已设为默认地址");
	}

	/** 删除本账户的一个地址 */
	Object remove(Map<String, String> p) throws Failure, JSONException {
		JSONObject address = own(p);
		JSONArray rows = shop.data.getJSONArray("Addresses");
		for (int i = rows.length() - 1; i >= 0; i--) {
			if (rows.getJSONObject(i) == address)
				rows.remove(i);
		}
		return new Reply(null, "已删除");
	}

	/** 参数 deliveryAddressId 所指的本账户地址 */
	private JSONObject own(Map<String, String> p) throws Failure, JSONException {
		String userId = shop.user(p).getString("UserId");
		JSONObject address = shop.find("Addresses", "Id", Shop.require(p, "deliveryAddressId", "请选择收货地址"));
		if (address == null || !userId.equals(address.getString("UserId")))
			throw new Failure(3010, "收货地址不存在");
		return address;
	}

	/** 检查并写入地址的各字段：收货人、省市区（须是逐级的地区名称）、详细地址必填，手机与电话至少一个，手机为 1 开头的 11 位数字 */
	private JSONObject fill(JSONObject address, Map<String, String> p) throws Failure, JSONException {
		String receiver = Shop.require(p, "receiverName", "请输入收货人姓名");
		String province = p.get("province"), city = p.get("city"), county = p.get("county");
		if (shop.area(shop.area(shop.area("0", province), city), county) == null)
			throw new Failure(3011, "请选择所在地区");
		String detailed = Shop.require(p, "detailedAddress", "请输入详细地址");
		String mobile = p.getOrDefault("mobile", ""), telephone = p.getOrDefault("telephone", "");
		if (mobile.isEmpty() && telephone.isEmpty())
			throw new Failure(3012, "请输入手机号码或固定电话");
		if (!mobile.isEmpty() && !mobile.matches("1\\d{10}"))
			throw new Failure(3013, "手机号码格式不正确");
		return address.put("ReceiverName", receiver).put("Province", province).put("City", city).put("County", county)
				.put("DetailedAddress", detailed).put("Mobile", mobile).put("Telephone", telephone).put("Email", p.getOrDefault("email", ""))
				.put("AddressAliasName", p.getOrDefault("addressAliasName", ""));
	}
}
