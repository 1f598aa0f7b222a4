package com.meldarel.sciencelife;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.bean.UserInfo;
import com.meldarel.sciencelife.ui.article.ArticleChildFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import newsserver.NewsServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the news server stand-in once on a free port and points the app at it
 * (UrlData reads the setting when it is first loaded), and waits on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

	protected static NewsServer server;
	private static NetworkInfo network;
	private static final AtomicInteger phones = new AtomicInteger(new Random().nextInt(9000000));

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = NewsServer.start(0);
			System.setProperty("sciencelife.server", "127.0.0.1:" + server.getPort());
		}
	}

	/** Idles the main looper until the condition holds (at most 10 s). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		waitUntil(10000, condition);
	}

	/** Idles the main looper until the condition holds (at most the given milliseconds). */
	protected static void waitUntil(long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not met in " + millis + " ms");
	}

	/** Test steps that may throw. */
	protected interface Steps {
		void run() throws Exception;
	}

	/**
	 * Runs the steps with the stand-in stopped: with a body, another server on its port answers every
	 * request after 0.3 s with status 500 and that body; without, nothing listens. Then starts a new, empty stand-in there.
	 */
	protected static void serverFailing(String body, Steps steps) throws Exception {
		serverFailing(500, body, steps);
	}

	/** As serverFailing(body, steps), with this status. */
	protected static void serverFailing(final int status, final String body, Steps steps) throws Exception {
		int port = server.getPort();
		server.stop();
		HttpServer failing = null;
		if (body != null) {
			failing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			failing.createContext("/", exchange -> {
				// 稍后才回复，像真的服务器一样：页面在回复到达前可以先关掉
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			failing.start();
		}
		try {
			steps.run();
		} finally {
			if (failing != null) {
				failing.stop(0);
			}
			server = NewsServer.start(port);
		}
	}

	/** Takes the network away (false) or gives back the one the test started with (true). */
	protected static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (network == null) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
	}

	/** A phone number no other test has used. */
	protected static String newPhone() {
		return String.format("1380%07d", phones.incrementAndGet());
	}

	/** Calls the stand-in directly (test set-up only) and returns its JSON reply. */
	protected static JsonObject call(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/news/web/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new Gson().fromJson(text, JsonObject.class);
	}

	/** The text of the TextView with this id inside a view. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id in row position of a list, bound by its adapter. */
	protected static String text(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** Adds a channel's news page to the host, as ArticleChildFragmentAdapter makes it, and returns its view. */
	protected static View channelPage(FragmentActivity host, int position, String channelId) {
		ArticleChildFragment fragment = new ArticleChildFragment();
		Bundle args = new Bundle();
		args.putInt("currentChannelPosition", position);
		args.putString("channelId", channelId);
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment.getView();
	}

	/** Registers a member on the stand-in and makes it the app's logged-in user. */
	protected static UserInfo loginMember(String phone, String password) throws Exception {
		call("loginAndRegisterMController/hqyzm", "telephone", phone);
		JsonObject reply = call("loginAndRegisterMController/registerMember", "member_name", "",
				"telephone", phone, "member_password", password, "code", server.lastCode(phone));
		UserInfo user = new Gson().fromJson(reply.get("data"), UserInfo.class);
		MyApplication.getInstance().setUserInfo(user);
		return user;
	}

	/** The URI a Fresco view was last given (Fresco decodes nothing here): its controller's image request. */
	protected static Uri imageUri(SimpleDraweeView view) throws Exception {
		Field supplier = PipelineDraweeController.class.getDeclaredField("mDataSourceSupplier");
		supplier.setAccessible(true);
		Object requestSupplier = supplier.get(view.getController());
		Field request = requestSupplier.getClass().getDeclaredField("val$imageRequest");
		request.setAccessible(true);
		return ((ImageRequest) request.get(requestSupplier)).getSourceUri();
	}
}
