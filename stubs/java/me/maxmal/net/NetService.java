/*
 * Stand-in for me.maxmal.net.NetService of the outside "me.maxmal" library (no registry serves it).
 *
 * An android.app.Service (manifest: action "NetService"). NetService.addTask(task) puts a Task in a
 * static queue; tasks added before the service starts wait there. While the service runs, a worker
 * thread takes the tasks in order, POSTs task params as JSON (gson) with HttpURLConnection to
 * <server><route key>, and on the main thread broadcasts Intent(route key) with the extra "content"
 * = the raw reply string. On a network failure "content" is a reply envelope
 * {"req_type": <echoed>, "res_code": -1, "res_msg": "网络连接失败", "data": {}}.
 * One worker thread serves the queue; replies are broadcast through the most recently created
 * service that is still running (none running: the reply is dropped, later tasks keep waiting).
 *
 * Server: the JVM system property "netservice.server", e.g. -Dnetservice.server=http://127.0.0.1:18080
 * (no trailing slash). Unset, it falls back to the app's fixed server http://203.0.113.10:7001, which
 * the JVM proxy settings (-Dhttp.proxyHost/-Dhttp.proxyPort) route to the stand-in server.
 */
package me.maxmal.net;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class NetService extends Service {

	private static final LinkedBlockingQueue<Task> queue = new LinkedBlockingQueue<Task>();
	private static final Gson gson = new Gson();

	/** 正在运行的服务（回复从它广播），没有则为 null */
	private static volatile NetService running;
	private static Thread worker;

	public static void addTask(Task task) {
		queue.offer(task);
	}

	static String server() {
		return System.getProperty("netservice.server", "http://203.0.113.10:7001");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = this;
		synchronized (NetService.class) {
			if (worker == null || !worker.isAlive()) {
				worker = new Thread("NetService") {
					@Override
					public void run() {
						while (!isInterrupted()) {
							final Task task;
							try {
								task = queue.take();
							} catch (InterruptedException e) {
								return;
							}
							final String content = send(task);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									NetService service = running;
									if (service != null)
										service.sendBroadcast(new Intent(task.routeKey).putExtra("content", content));
								}
							});
						}
					}
				};
				worker.setDaemon(true);
				worker.start();
			}
		}
	}

	@Override
	public void onDestroy() {
		synchronized (NetService.class) {
			if (running == this) {
				running = null;
				worker.interrupt();
				worker = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** POST the task and return the reply text, or a failure envelope. */
	private static String send(Task task) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(server() + task.routeKey).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(gson.toJson(task.params).getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			Object req_type = task.params.get("req_type");
			reply.put("req_type", req_type == null ? -1 : req_type);
			reply.put("res_code", -1);
			reply.put("res_msg", "网络连接失败");
			reply.put("data", new LinkedHashMap<String, Object>());
			return gson.toJson(reply);
		}
	}
}
