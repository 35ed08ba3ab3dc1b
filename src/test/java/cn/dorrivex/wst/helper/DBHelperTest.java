package cn.dorrivex.wst.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.Account;
import cn.dorrivex.wst.dao.Module;
import cn.dorrivex.wst.dao.OverseasGoodsDetails;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Before
	public void init() {
		// Robolectric gives each test a fresh application, so the helper is bound to it before
		// each test.
		DBHelper.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void savingAnAccountKeepsOneRow() throws Exception {
		// The second save replaces the first, leaving one row that holds the second account's id,
		// name and type.
		DBHelper.saveAccount("100000000001", "test", new JSONObject("{UserType:1,Avatar:'a.png',OrderNumber:2,ConcernNumber:3}"));
		DBHelper.saveAccount("100000000002", "company", new JSONObject("{UserType:2}"));
		assertEquals(1, (int) DBHelper.get("SELECT COUNT(*) FROM Account", 0));
		Account account = DBHelper.getAccount();
		assertEquals("100000000002", account.UserId);
		assertEquals("company", account.UserName);
		assertEquals(2, account.UserType);
	}

	@Test
	public void savingCataloguesReplacesOnlyThatParentsRows() throws Exception {
		DBHelper.saveCatalogues(new JSONArray("[{Id:11,ParentId:10},{Id:12,ParentId:10}]"), "10");
		DBHelper.saveCatalogues(new JSONArray("[{Id:21,ParentId:20}]"), "20");
		// Saving parent 10 again drops 11 and 12, leaving only 13, while parent 20's row 21 stays.
		DBHelper.saveCatalogues(new JSONArray("[{Id:13,ParentId:10}]"), "10");
		assertEquals(13, DBHelper.getCatalogues("10").get(0).Id);
		assertEquals(1, DBHelper.getCatalogues("10").size());
		assertEquals(21, DBHelper.getCatalogues("20").get(0).Id);
	}

	@Test
	public void savingModulesReplacesOnlyThatTypesModules() throws Exception {
		// Three goods with ids larger than an int holds; the test only checks that all three are
		// kept with their module.
		String goods = "[{Id:100000000000000001},{Id:100000000000000002},{Id:100000000000000003}]";
		DBHelper.saveModules(new JSONArray("[{Title:'A',TypeId:1,Goods:" + goods + "}]"), Type.All);
		DBHelper.saveModules(new JSONArray("[{Title:'B',TypeId:2,Goods:" + goods + "}]"), Type.Commodity);
		// This replaces type All's module A with C, while B, saved under Commodity, stays.
		DBHelper.saveModules(new JSONArray("[{Title:'C',TypeId:3,Goods:" + goods + "}]"), Type.All);
		List<Module> modules = DBHelper.getModules(Type.All);
		assertEquals(1, modules.size());
		assertEquals("C", modules.get(0).Title);
		assertEquals(3, modules.get(0).Goods.size());
		assertEquals("B", DBHelper.getModules(Type.Commodity).get(0).Title);
	}

	@Test
	public void addressesCountAsStoredOnlyWhileARowIsKept() throws Exception {
		// Clears first, so the false check does not depend on rows that other code left behind.
		DBHelper.clearAddresses();
		assertFalse(DBHelper.existsAddress());
		DBHelper.saveAddresses(new JSONArray("[{Id:600000000001,ReceiverName:'李四',IsDefault:true}]"));
		assertTrue(DBHelper.existsAddress());
	}

	@Test
	public void overseasPricesKeepTheirCents() throws Exception {
		// 268.5 and 228.5 are exact in binary, so they are compared with a delta of 0: any lost
		// fraction fails the test.
		OverseasGoodsDetails details = DBHelper.getOverseasGoodsDetails(new JSONObject("{Price:268.5,SeriesPrice:[{StartNumber:1,EndNumber:6,Price:228.5}]}"));
		assertEquals(268.5, details.Price, 0);
		assertEquals(228.5, details.SeriesPrice.get(0).Price, 0);
	}
}
