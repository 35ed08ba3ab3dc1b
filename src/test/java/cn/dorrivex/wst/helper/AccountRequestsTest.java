package cn.dorrivex.wst.helper;

import static org.junit.Assert.assertEquals;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.ServerReply;
import cn.dorrivex.wst.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's rules behind the profile and record screens, through the app's own requests. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

	private static final String USER = "100000001171";

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		Buyers.add(Long.parseLong(USER), "rules", 0, 0);
	}

	private static String update(String county, String birth, String documentNumber) throws Exception {
		ServerReply<JSONObject> reply = new ServerReply<JSONObject>();
		HttpHelper.updateUserInfo(USER, "规则", 1, birth, "", "浙江省", "杭州市", county, "文三路", "1", documentNumber, reply);
		return reply.await().message;
	}

	@Test
	public void theProfileNeedsKnownAreasAndDatesAndWellFormedIdsOnlyCompaniesHaveACompanyProfileAndPagesAreBounded() throws Exception {
		assertEquals("所选地区不存在", update("海曙区", "1990-01-01", ""));
		assertEquals("出生日期有误", update("西湖区", "1990-02-30", ""));
		assertEquals("证件号码格式有误", update("西湖区", "1990-01-01", "33010619900101"));
		assertEquals("资料已保存", update("西湖区", "1990-01-01", "330106199001010011"));

		ServerReply<JSONObject> company = new ServerReply<JSONObject>();
		HttpHelper.getCompanyInfo(USER, company);
		assertEquals(6006, company.await().code);

		ServerReply<JSONObject> page = new ServerReply<JSONObject>();
		HttpHelper.getScore(USER, -1, 10, page);
		assertEquals(1006, page.await().code);
	}
}
