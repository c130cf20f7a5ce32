package ctbserver;

/*
 * 后台服务器替身：代替拿不到的应用自家后台（不是 Android 代码）。
 * 在 127.0.0.1 上用 com.sun.net.httpserver 提供应用用到的各个接口，状态全在内存里，
 * 新启动时从 stubs/server/seed.json 读入初始数据（商家、资讯、优惠、会员卡、推荐应用、违章等）。
 * 应用发往固定地址的请求经 JVM 代理设置到达这里（请求行是绝对 URI），所以一律按路径分发。
 * 测试钩子：lastCode(phone) 取短信验证码，markPaid(order_number) 代替外部支付的到账，table(name) 看内存表。
 */
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Server {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	private static Server current;

	private final HttpServer http;
	final int port;
	final String base;// 本服务器地址，拼图片链接用
	final Map<String, List<J>> db = new HashMap<>();
	final Map<String, J> conf = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();// 手机号 -> 验证码
	final Map<String, byte[]> files = new HashMap<>();// 上传的图片、语音
	private final Api api;

	private Server(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = http.getAddress().getPort();
		base = "http://127.0.0.1:" + this.port + "/";
		loadSeed();
		api = new Api(this);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				ex.close();
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
	}

	/** 启动服务器（port 为 0 时随机端口） */
	public static Server start(int port) throws Exception {
		Server s = new Server(port);
		s.http.start();
		current = s;
		log("已启动 " + s.base);
		return s;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		Thread.currentThread().join();
	}

	// ===================================================== 测试钩子（作用于最近启动的服务器）
	/** 最近一次发给该手机号的验证码，没有则为 null */
	public static String lastCode(String phone) {
		synchronized (current) {
			return current.codes.get(phone);
		}
	}

	/** 外部支付到账：订单置为已付，买邦币的加余额，买会员卡的发卡 */
	public static boolean markPaid(String order_number) {
		synchronized (current) {
			return current.api.paid(order_number);
		}
	}

	/** 内存中的一项配置（version、main ...），测试可改它，比如调高服务器上的版本号 */
	public static Map<String, Object> config(String name) {
		return current.conf(name);
	}

	/** 内存中的一张表（users、orders、messages ...），调用方改动前请自行同步 */
	public static List<J> table(String name) {
		return current.t(name);
	}

	// ===================================================== 种子数据
	private void loadSeed() throws Exception {
		for (File f : new File[] { new File("stubs/server/seed.json"), new File("seed.json") })
			if (f.isFile()) {
				J seed = J.obj(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				for (String k : seed.keySet())
					if (seed.get(k) instanceof List) {
						for (J m : seed.js(k))
							if (m.containsKey("ago_min"))// 相对时间：几分钟前
								m.put("time", J.now() - J.L(m.remove("ago_min")) * 60000);
						db.put(k, seed.js(k));
					} else
						conf.put(k, seed.o(k));
				log("种子数据 " + f.getPath());
				return;
			}
		log("没有找到 seed.json，从空数据开始");
	}

	List<J> t(String name) {
		if (!db.containsKey(name))
			db.put(name, new ArrayList<J>());
		return db.get(name);
	}

	J conf(String name) {
		return conf.containsKey(name) ? conf.get(name) : new J();
	}

	// ===================================================== 请求处理
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		path = path == null || path.isEmpty() ? "/" : path.replaceAll("(.)/+$", "$1");
		J out;
		if ("GET".equals(ex.getRequestMethod())) {
			if (path.startsWith("/files/")) {
				sendFile(ex, path.substring(7));
				return;
			}
			J q = query(ex.getRequestURI().getRawQuery());
			synchronized (this) {// 版本检查和地图周边检索不带信封
				out = path.equals("/services/mobile/gainVersion") ? api.version() : path.endsWith("/geosearch/v2/nearby") ? api.geosearch(q) : null;
			}
			log("GET " + path);
		} else {
			J req = J.obj(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			out = J.m("req_uuid", req.n("req_uuid"), "req_type", req.n("req_type"), "res_code", 0, "res_msg", "成功", "data", new J());
			Api.Route route = api.routes.get(path);
			try {
				J.must(route != null, "接口不存在");
				synchronized (this) {
					Object r = route.run(req.o("data"));
					out.put("data", r == null ? new J() : r);
				}
			} catch (J.Err e) {
				out.with("res_code", route == null ? 404 : 1, "res_msg", e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				out.with("res_code", 500, "res_msg", "服务器内部错误");
			}
			log("POST " + path + " " + out.get("req_type") + " -> " + out.get("res_code") + " " + out.get("res_msg"));
		}
		if (out == null)
			send(ex, 404, "text/plain", "没有这个地址".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	/** 上传过的文件原样返回；没有的图片给一张纯色占位图 */
	private void sendFile(HttpExchange ex, String name) throws IOException {
		byte[] b;
		synchronized (this) {
			b = files.get(name);
		}
		boolean image = name.matches("(?i).*\\.(png|jpe?g)");
		if (b == null && image)
			b = placeholder(name);
		if (b == null)
			send(ex, 404, "text/plain", "文件不存在".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, image ? (b.length > 0 && (b[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg") : name.endsWith(".amr") ? "audio/amr" : "application/octet-stream", b);
	}

	/** 48x48 纯色 PNG，颜色由文件名决定 */
	private static byte[] placeholder(String name) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f));
		g.fillRect(0, 0, 48, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private static J query(String raw) throws IOException {
		J q = new J();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	static void log(String s) {
		System.out.println("[ctbserver] " + s);
	}
}
