/*
 * Tests HttpHelper with the test server running. A request to a port that nothing listens on must
 * fail with code 1003. A CallBack<Long> must turn a reply whose Data is the small integer 5 into a
 * Long in onSuccess.
 */
package cn.dorrivex.wst.helper;

import static org.junit.Assert.assertEquals;

import cn.dorrivex.wst.ServerReply;
import cn.dorrivex.wst.TestServer;

import com.lidroid.xutils.http.ResponseInfo;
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

	@Test
	public void unreachableHostGives1003() throws Exception {
		// Binds a free loopback port and closes it at once, so connecting to it is refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		ServerReply<JSONObject> reply = new ServerReply<JSONObject>();
		HttpHelper.send("http://127.0.0.1:" + port + "/app/home/index", new HashMap<String, Object>(), HttpRequest.HttpMethod.GET, reply);
		// Blocks until HttpHelper has called the reply back with a result or a code.
		reply.await();
		assertEquals(1003, reply.code);
	}

	@Test
	public void aSmallIdReachesALongCallBack() {
		long[] id = {0};
		// The JSON reply's Data 5 parses as an int; the test checks that it still arrives as a
		// Long.
		new HttpHelper.CallBack<Long>() {
			@Override
			public void onSuccess(Long result, String message) {
				id[0] = result;
			}

			@Override
			public void onFailure(int code, String msg) {
				// A failure stores the negated code, so it can never be mistaken for id 5.
				id[0] = -code;
			}
		}.onSuccess(new ResponseInfo<String>("{\"Code\":0,\"Message\":\"添加成功\",\"Data\":5}"));
		assertEquals(5, id[0]);
	}
}
