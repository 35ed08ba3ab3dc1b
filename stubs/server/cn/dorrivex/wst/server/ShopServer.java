// Part of the stand-in for the shop's server (stubs/server), which can't be had here.
package cn.dorrivex.wst.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * 商城服务器的替身（stand-in for the shop's server）：在 127.0.0.1 的空闲端口上提供 App 调用的接口。
 * 解开 code（与 AESHelper 相同：密钥为 AES_KEY 的 MD5，AES/ECB/PKCS5Padding，Base64），校验 sign，
 * 按小写路径分发给各接口类（{@link Shop}、{@link Accounts}、{@link Goods} 等）登记的处理方法，回复 {"Code":0,"Message":"…","Data":…}；
 * /img/名称.png 返回按名称着色的纯色占位图（或上传的图片），/download/ 下是更新包的替身。
 */
public class ShopServer {

	public static final String SECRET = "YOUR_SIGN_SECRET";
	public static final String AES_KEY = "YOUR_AES_KEY";

	/** 一个接口：参数为解开的 code，返回 Data（null 表示不带 Data）或 {@link Reply} */
	public interface Endpoint {
		Object handle(Map<String, String> params) throws Exception;
	}

	/** 成功时带自定义 Message 的回复 */
	public static class Reply {
		final Object data;
		final String message;

		public Reply(Object data, String message) {
			this.data = data;
			this.message = message;
		}
	}

	/** 业务失败：非零 Code（从不用 1003）与 Message */
	public static class Failure extends Exception {
		final int code;

		public Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final HttpServer http;
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	public final Shop shop;

	private ShopServer() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		InputStream in = ShopServer.class.getResourceAsStream("/seed.json");
		String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("\"/(img|download)/", "\"" + getHost() + "/$1/");
		in.close();
		shop = new Shop(new JSONObject(seed), this);
		http.createContext("/", this::serve);
		http.start();
	}

	/** 载入类路径上的 /seed.json 并开始服务 */
	public static ShopServer start() throws Exception {
		return new ShopServer();
	}

	public String getHost() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** 登记接口，路径不分大小写 */
	public void route(String path, Endpoint endpoint) {
		routes.put(path.toLowerCase(), endpoint);
	}

	/** 已登记的接口，供与之相同的接口复用 */
	Endpoint endpoint(String path) {
		return routes.get(path.toLowerCase());
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/img/")) {
				send(exchange, 200, "image/png", image(path));
				return;
			}
			if (path.startsWith("/download/")) {
				// 更新包的替身：不是本 App 签名的安装包，App 的签名检查会拒绝它
				send(exchange, 200, "application/vnd.android.package-archive", ("update package stand-in " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Endpoint endpoint = routes.get(path.toLowerCase());
			if (endpoint == null) {
				send(exchange, 404, "application/json; charset=utf-8", envelope(1004, "接口不存在", null));
				return;
			}
			Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
			form.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String code = form.getOrDefault("code", "").replace(' ', '+');
			JSONObject reply;
			if (!toMD5(SECRET + code).equalsIgnoreCase(form.getOrDefault("sign", ""))) {
				reply = envelope(1001, "签名错误", null);
			} else {
				try {
					Object result;
					Map<String, String> params = decode(code);
					// 上传头像的图片数据在 code 之外
					if (form.containsKey("fileData"))
						params.put("fileData", form.get("fileData"));
					synchronized (this) {
						result = endpoint.handle(params);
					}
					if (result instanceof Reply) {
						reply = envelope(0, ((Reply) result).message, ((Reply) result).data);
					} else {
						reply = envelope(0, "操作成功", result);
					}
				} catch (Failure failure) {
					reply = envelope(failure.code, failure.getMessage(), null);
				}
			}
			send(exchange, 200, "application/json; charset=utf-8", reply);
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "application/json; charset=utf-8", envelope(1500, "服务器内部错误", null));
		}
	}

	private static JSONObject envelope(int code, String message, Object data) {
		JSONObject object = new JSONObject();
		try {
			object.put("Code", code);
			object.put("Message", message);
			if (data != null)
				object.put("Data", data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return object;
	}

	private static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** form-urlencoded 文本（查询串或请求体）转为键值 */
	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null || text.isEmpty())
			return map;
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	/** 解开 code：明文为 k1=v1#?k2=v2，先按 #? 拆开，再在第一个 = 处分开键和值 */
	private static Map<String, String> decode(String code) throws Failure {
		Map<String, String> params = new HashMap<String, String>();
		if (code.isEmpty())
			return params;
		String plain;
		try {
			byte[] key = MessageDigest.getInstance("MD5").digest(AES_KEY.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			plain = new String(cipher.doFinal(Base64.getDecoder().decode(code)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new Failure(1002, "参数无法解密");
		}
		for (String pair : plain.split("#\\?")) {
			int i = pair.indexOf('=');
			if (i >= 0)
				params.put(pair.substring(0, i), pair.substring(i + 1));
		}
		return params;
	}

	private static String toMD5(String text) {
		try {
			StringBuilder builder = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				builder.append(String.format("%02x", b & 0xff));
			return builder.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 以后在 path（/img/…）提供的图片，如上传的头像 */
	synchronized void putImage(String path, byte[] bytes) {
		images.put(path, bytes);
	}

	/** 纯色占位 PNG，颜色由名称决定 */
	private synchronized byte[] image(String path) throws IOException {
		byte[] bytes = images.get(path);
		if (bytes == null) {
			BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[120 * 120];
			Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
			image.setRGB(0, 0, 120, 120, pixels, 0, 120);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			bytes = out.toByteArray();
			images.put(path, bytes);
		}
		return bytes;
	}
}
