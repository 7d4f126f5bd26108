package com.gardara.blackeye;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.gardara.blackeye.adapter.ViewpagerFragmentAdapter;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the backend stand-in (stubs/server) once on a free port of 127.0.0.1, points
 * api.host at it, and waits for the app's replies by looping the main looper.
 */
public final class Backend {

	private static final List<String> output = new ArrayList<>();
	private static String host;

	private Backend() {
	}

	public static synchronized String start() throws Exception {
		if (host == null) {
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			Process process = new ProcessBuilder(java, "stubs/server/BackendServer.java", "0").redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null && !line.contains("listening on ")) {
				System.out.println(line);
			}
			if (line == null) {
				throw new IllegalStateException("backend did not start");
			}
			host = line.substring(line.indexOf("http://")).trim();
			Thread pump = new Thread(() -> {
				try {
					String l;
					while ((l = reader.readLine()) != null) {
						synchronized (output) {
							output.add(l);
						}
					}
				} catch (Exception ignored) {
				}
			});
			pump.setDaemon(true);
			pump.start();
		}
		System.setProperty("api.host", host);
		// A real device reports background data as allowed (the call is deprecated and always true).
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setBackgroundDataSetting(true);
		return host;
	}

	/** Logs that user in as LoginActivity leaves it: the preferences it writes. */
	public static void logIn(String uid, String phone) {
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("is_login", true).putString("uid", uid).putString("user_phone", phone).commit();
	}

	/** Posts a form-encoded body straight to the backend, as a second client would. */
	public static JSONObject post(String path, String form) throws Exception {
		return post(path, "application/x-www-form-urlencoded", form);
	}

	/** Posts a body of that content type straight to the backend. */
	public static JSONObject post(String path, String contentType, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(start() + "/" + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Deletes what a test added, posting each id under that key. */
	public static void deleteAll(String path, String key, List<String> ids) throws Exception {
		for (String id : ids) {
			post(path, key + "=" + id);
		}
	}

	/** The next SMS code the backend printed for that phone (each printed code is taken once). */
	public static String smsCode(String phone) throws Exception {
		String[] code = new String[1];
		await(() -> {
			synchronized (output) {
				for (int i = 0; i < output.size() && code[0] == null; i++) {
					if (output.get(i).startsWith("SMS " + phone + ": ")) {
						code[0] = output.remove(i).substring(("SMS " + phone + ": ").length()).trim();
					}
				}
			}
			return code[0] != null;
		});
		return code[0];
	}

	/** The view of the pager's fragment i (MainActivity's main_pager: 0 活动 .. 3 我的). */
	public static View page(ViewPager pager, int i) {
		return ((ViewpagerFragmentAdapter) pager.getAdapter()).getFragments().get(i).getView();
	}

	/** Scrolls to the last row; the list loads more after its 2 s delay. */
	public static void pullUp(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	/**
	 * Lets the requests still under way deliver their replies here, so that none reaches the next test,
	 * and drops Picasso's instance: its dispatcher may hold a batch timed on this test's clock.
	 */
	public static void settle() throws Exception {
		do {
			await(() -> !requestUnderWay());
		} while (requestUnderWay());
		Field picasso = Picasso.class.getDeclaredField("singleton");
		picasso.setAccessible(true);
		picasso.set(null, null);
	}

	private static boolean requestUnderWay() {
		shadowOf(Looper.getMainLooper()).idle();
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && t.getName().equals("http-request"));
	}

	/** Runs the main looper until the condition holds, failing after 20 seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}
}
