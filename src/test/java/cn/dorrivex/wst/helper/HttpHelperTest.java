package cn.dorrivex.wst.helper;

import static org.junit.Assert.assertEquals;


import cn.dorrivex.wst.TestServer;

import com.lidroid.xutils.http.client.HttpRequest;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/** Keeps what reached the callback. */
	static class Reply extends HttpHelper.CallBack<JSONObject> {
		boolean done;
		JSONObject data;
		int code;
		String message;

		@Override
		public void onSuccess(JSONObject obj, String message) {
			data = obj;
			this.message = message;
			done = true;
		}

		@Override
		public void onFailure(int codeId, String msg) {
			code = codeId;
			message = msg;
			done = true;
		}
	}

	@Test
	public void loginDataReachesOnSuccess() throws Exception {
		Reply reply = new Reply();
		HttpHelper.login("test", "123456", reply);
		TestServer.waitFor(() -> reply.done);
		assertEquals("100000000001", reply.data.optString("UserId"));
		assertEquals(1, reply.data.optInt("UserType"));
	}

	@Test
	public void wrongPasswordGivesServerCodeAndMessage() throws Exception {
		Reply reply = new Reply();
		HttpHelper.login("test", "654321", reply);
		TestServer.waitFor(() -> reply.done);
		assertEquals(2001, reply.code);
		assertEquals("用户名或密码错误", reply.message);
	}

	@Test
	public void unreachableHostGives1003() throws Exception {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		Reply reply = new Reply();
		HttpHelper.send("http://127.0.0.1:" + port + "/app/home/index", new HashMap<String, Object>(), HttpRequest.HttpMethod.GET, reply);
		TestServer.waitFor(() -> reply.done);
		assertEquals(1003, reply.code);
	}
}
