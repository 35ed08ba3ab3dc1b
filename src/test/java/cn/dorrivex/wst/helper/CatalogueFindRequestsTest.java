package cn.dorrivex.wst.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.dorrivex.wst.ServerReply;
import cn.dorrivex.wst.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's rules behind the catalogue, nearby and shake screens, through the app's own requests. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueFindRequestsTest {

	private static JSONObject data;

	@BeforeClass
	public static void startServer() {
		data = TestServer.start().shop.data;
	}

	private static int search(String catalogueId, String filters, String orderBy) throws Exception {
		ServerReply<JSONObject> reply = new ServerReply<JSONObject>();
		HttpHelper.search(catalogueId, filters, orderBy, 0, false, reply);
		return reply.await().code;
	}

	private static String catalogueOf(String goodsId) throws Exception {
		JSONArray goods = data.getJSONArray("Goods");
		for (int i = 0; i < goods.length(); i++) {
			if (goods.getJSONObject(i).getString("Id").equals(goodsId))
				return goods.getJSONObject(i).getString("CatalogueId");
		}
		return null;
	}

	@Test
	public void catalogueReadsRefuseWhatTheTreeDoesNotHold() throws Exception {
		ServerReply<JSONArray> two = new ServerReply<JSONArray>();
		HttpHelper.getCataloguesLevelTwo(11, false, two);
		assertEquals(5002, two.await().code);
		two = new ServerReply<JSONArray>();
		HttpHelper.getCataloguesLevelTwo(999, false, two);
		assertEquals(5007, two.await().code);

		assertEquals(5007, search("999", "", "DEFAULT"));
		assertEquals(5003, search("111", "DressFabric:9", "DEFAULT"));
		assertEquals(5003, search("111", "Colour:1", "DEFAULT"));
		assertEquals(5003, search("11", "DressFabric:1", "DEFAULT"));
		assertEquals(5004, search("111", "", "CHEAPEST"));
		assertEquals(0, search("11", "", "DEFAULT"));

		ServerReply<JSONArray> random = new ServerReply<JSONArray>();
		HttpHelper.getRadomGoods(-1, "11", 2, random);
		assertEquals(2, random.await().data.length());
		for (int i = 0; i < 2; i++)
			assertTrue(catalogueOf(random.data.getJSONObject(i).getString("Id")).startsWith("11"));
		random = new ServerReply<JSONArray>();
		HttpHelper.getRadomGoods(1142, "10,30", 3, random);
		for (int i = 0; i < random.await().data.length(); i++)
			assertEquals("311", catalogueOf(random.data.getJSONObject(i).getString("Id")));
		random = new ServerReply<JSONArray>();
		HttpHelper.getRadomGoods(-1, "11,999", 3, random);
		assertEquals(5007, random.await().code);
	}

	@Test
	public void nearbyRefusesAPlaceOffTheGlobeAndPagesPastTheEndAreEmpty() throws Exception {
		ServerReply<JSONObject> reply = new ServerReply<JSONObject>();
		HttpHelper.findNearbyShops(200.0, 30.0, 0, 10, reply);
		assertEquals(5008, reply.await().code);
		reply = new ServerReply<JSONObject>();
		HttpHelper.findNearbyMarkets(120.2, Double.NaN, 0, 10, reply);
		assertEquals(5008, reply.await().code);
		reply = new ServerReply<JSONObject>();
		HttpHelper.findNearbyMarkets(120.2, 30.2, 0, 0, reply);
		assertEquals(1006, reply.await().code);
		reply = new ServerReply<JSONObject>();
		HttpHelper.findNearbyMarkets(120.2, 30.2, 5, 10, reply);
		assertTrue(reply.await().data.getLong("Total") > 0);
		assertEquals(0, reply.data.getJSONArray("Markets").length());
	}

	@Test
	public void shakingNeedsAnAccountTheServerKnows() throws Exception {
		ServerReply<Integer> reply = new ServerReply<Integer>();
		HttpHelper.shakeForWSB("999999999999", reply);
		assertEquals(2005, reply.await().code);
		assertEquals("用户不存在", reply.message);
	}
}
