/*
 * Drives MainActivity under Robolectric and checks what the game page would see through the bridge
 * registered as qpopenapi: the first page loaded, alerts, answers loaded back as getResult script
 * URLs, and SDK calls recorded as log messages. Each test gets a fresh activity whose setup logs
 * are cleared, so the SDK call lists hold only what the test caused. The login test runs local
 * HTTP servers that answer the login check, each stopped after its attempt.
 */
package com.fenmelia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import com.alberio.bt.qipa.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import example.login.CheckLoginServer;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView page;
	private MainActivity.QpOpenapi qpopenapi;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs whatever setup posted to the UI thread before the view is inspected.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		X5WebView x5 = activity.findViewById(R.id.qp_webview);
		// The view behind the X5 wrapper is treated as a platform WebView, so Robolectric's shadow
		// can report its loads, client and bridge.
		page = (WebView) x5.getView();
		qpopenapi = (MainActivity.QpOpenapi) shadowOf(page).getJavascriptInterface("qpopenapi");
		// Drops setup's messages, so sdkCalls sees only the test's own calls;
		// lifecycleIsHandedToSdk depends on this to match its list exactly.
		ShadowLog.clear();
	}

	private ShadowWebView shadowPage() {
		return shadowOf(page);
	}

	/**
	 * Messages logged under the SDK helper's tag, in logging order; each message names one call
	 * and its arguments.
	 */
	private static List<String> sdkCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SFOnlineHelper")) {
			calls.add(item.msg);
		}
		return calls;
	}

	private static void idle() {
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
	}

	@Test
	public void startLoadsGamePageWithBridge() {
		assertEquals("https://play.example/feisheng/enter.html?&game=rxwhbt", shadowPage().getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
		assertNotNull(qpopenapi);

		WebViewClient client = shadowPage().getWebViewClient();
		// A game page stays in the WebView (false), while another host is handled by starting an
		// activity whose data is that URL.
		assertFalse(client.shouldOverrideUrlLoading(page, "https://play.example/feisheng/game.html"));
		assertTrue(client.shouldOverrideUrlLoading(page, "https://other.example/"));
		assertEquals("https://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void dialogShowsPageMessage() {
		qpopenapi.dialog("hello page");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("hello page", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void entergameReportsRoleAndAnswersPage() {
		qpopenapi.entergame("{\"roleid\":\"8871\",\"rolename\":\"ad\",\"rolelevel\":\"44\",\"serverid\":\"3\",\"servername\":\"s3\"}");
		idle();
		List<String> calls = sdkCalls();
		// The role fields are expected in this order: id, name, level, server id, server name,
		// followed by an enterServer report carrying the role as JSON.
		assertEquals("setRoleData 8871 ad 44 3 s3", calls.get(0));
		assertTrue(calls.get(1).startsWith("setData enterServer {"));
		assertEquals("javascript:getResult('entergame','{\"status\":\"1\"}')", shadowPage().getLastLoadedUrl());

		ShadowLog.clear();
		// The blank page lets the next assertion show that text which is not JSON gets no answer
		// and makes no SDK call.
		page.loadUrl("about:blank");
		qpopenapi.entergame("not a role");
		idle();
		assertTrue(sdkCalls().isEmpty());
		assertEquals("about:blank", shadowPage().getLastLoadedUrl());
	}

	@Test
	public void updateRoleReportsCreateOrLevelup() {
		String role = "{\"roleid\":\"1\",\"rolename\":\"r\",\"rolecreatetime\":\"0\",\"serverid\":\"3\",\"servername\":\"s3\",\"rolelevel\":";
		// The same role is sent twice: level 1 is expected to report createrole and level 7
		// levelup.
		qpopenapi.updateRole(role + "\"1\"}");
		qpopenapi.updateRole(role + "\"7\"}");
		idle();
		List<String> calls = sdkCalls();
		assertTrue(calls.get(0).startsWith("setData createrole {"));
		assertTrue(calls.get(1).startsWith("setData levelup {"));
		assertEquals("javascript:getResult('updaterole','{\"status\":\"1\"}')", shadowPage().getLastLoadedUrl());
	}

	@Test
	public void payReportsLevelupThenAsksPriceInCents() {
		// Worked case: price 6 reaches pay as 600 (6 × 100), with count 1 and the extension as
		// callback info; the unpaid failure is then logged by the activity after a fixed prefix.
		qpopenapi.pay("{\"cpbill\":\"b1\",\"productid\":\"p1\",\"productname\":\"gold\",\"productdesc\":\"d\",\"serverid\":\"3\","
				+ "\"servername\":\"s3\",\"roleid\":\"1\",\"rolename\":\"r\",\"rolelevel\":\"9\",\"price\":\"6\",\"extension\":\"ext\"}");
		List<String> calls = sdkCalls();
		assertTrue(calls.get(0).startsWith("setData levelup {"));
		assertEquals("pay 600 gold x1 ext", calls.get(1));
		List<ShadowLog.LogItem> app = ShadowLog.getLogsForTag(MainActivity.class.getName());
		assertEquals("失败unpaid", app.get(app.size() - 1).msg);
	}

	/** Signs in through the page while server answers the login check; waits, bounded, for the answer. */
	private void loginAgainst(HttpServer server) throws Exception {
		try {
			qpopenapi.login();
			// Polls every 50 ms for at most 100 rounds, about 5 seconds, until a dialog appears or
			// a login answer is loaded; finally frees the port even when login throws.
			for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null
					&& !shadowPage().getLastLoadedUrl().startsWith("javascript:getResult('login',"); i++) {
				Thread.sleep(50);
				idle();
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void loginIsCheckedByServer() throws Exception {
		loginAgainst(CheckLoginServer.start());
		String url = shadowPage().getLastLoadedUrl();
		// Cuts the prefix and the closing parenthesis, leaving a quoted script string; nextValue
		// unquotes it, and the result is parsed as the login JSON.
		String literal = url.substring("javascript:getResult('login',".length(), url.length() - 1);
		JSONObject login = new JSONObject((String) new JSONTokener(literal).nextValue());
		assertEquals("com.alberio.bt.qipa", login.getString("appId"));
		assertEquals("stand-in", login.getString("channelId"));
		assertTrue(sdkCalls().contains("login " + login.getString("userId")));
		assertFalse(login.getString("token").isEmpty());

		// Clears the last URL, so the second wait cannot end at once on the earlier login answer.
		page.loadUrl("about:blank");
		// Binds the same address and port as CheckLoginServer, which works only because
		// loginAgainst stopped that server; this one answers every check with FAIL.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		refusing.createContext("/yj/checklogin", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, 4);
				exchange.getResponseBody().write("FAIL".getBytes());
				exchange.close();
			}
		});
		refusing.start();
		loginAgainst(refusing);
		assertEquals("验证失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("about:blank", shadowPage().getLastLoadedUrl());
	}

	@Test
	public void lifecycleIsHandedToSdk() {
		controller.pause().stop().restart().resume().pause().stop().destroy();
		// Each lifecycle step must reach the SDK exactly once and in order.
		assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onResume", "onPause", "onStop", "onDestroy"), sdkCalls());
	}

	@Test
	public void loginoutAfterLoginReloadsPage() {
		qpopenapi.login();
		idle();
		qpopenapi.loginout();
		idle();
		assertEquals(1, shadowPage().getReloadInvocations());
	}

	@Test
	public void backKeyShowsGameExitDialog() {
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游戏自带退出界面", shadowOf(dialog).getTitle().toString());
		// Back only opens the exit dialog; the activity finishes only after its positive button is
		// clicked.
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
