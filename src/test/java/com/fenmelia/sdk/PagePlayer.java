/*
 * A recording shadow on every WebView feeds each loadUrl into a shared list, which each report
 * prints and then empties. A script line is back, click followed by a button label, or a bridge
 * method name with an optional single string argument. After each step the run drains UI tasks,
 * waits for threads the step started, and drains again, so asynchronous answers appear in that
 * step's report.
 */
package com.fenmelia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import com.alberio.bt.qipa.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs MainActivity as a phone would and plays the game page's part from the
 * page script named by -Dscript, one call a line (see the README). Not a test: mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PagePlayer.RecordingWebView.class)
public class PagePlayer {
	/**
	 * Static because the shadow instances add to it while the test reads it.
	 */
	static final List<String> loaded = new ArrayList<String>();

	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		@Implementation
		protected void loadUrl(String url) {
			loaded.add(url);
			super.loadUrl(url);
		}
	}

	private static final int[] BUTTONS = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
			DialogInterface.BUTTON_NEUTRAL };
	/**
	 * The dialog that was showing at the last report; click searches only this one.
	 */
	private AlertDialog shown;
	private int reloads;

	@Test
	public void play() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		MainActivity activity = controller.get();
		WebView page = (WebView) ((X5WebView) activity.findViewById(R.id.qp_webview)).getView();
		Object qpopenapi = shadowOf(page).getJavascriptInterface("qpopenapi");
		report(page);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			// Splits at the first space only, so a method name followed by JSON containing spaces
			// gives the name and the whole JSON as one argument.
			String[] call = line.trim().split(" ", 2);
			int threads = Thread.activeCount();
			if ("back".equals(call[0])) {
				activity.onBackPressed();
			} else if ("click".equals(call[0])) {
				click(call[1]);
			} else if (call.length == 1) {
				// getMethod finds only public methods, so an unknown name or wrong argument count
				// throws and ends the run.
				qpopenapi.getClass().getMethod(call[0]).invoke(qpopenapi);
			} else {
				qpopenapi.getClass().getMethod(call[0], String.class).invoke(qpopenapi, call[1]);
			}
			ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
			// Waits while more threads run than before the step, at most 5000 ms in 50 ms steps,
			// then drains again to run what those threads posted.
			for (int waited = 0; Thread.activeCount() > threads && waited < 5000; waited += 50) {
				Thread.sleep(50);
			}
			ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
			report(page);
		}
		controller.pause().stop().destroy();
	}

	private void click(String text) {
		for (int which : BUTTONS) {
			Button button = shown == null ? null : shown.getButton(which);
			if (button != null && text.equals(button.getText().toString())) {
				button.performClick();
				return;
			}
		}
		// Reached when no dialog is showing or none of its buttons has exactly that text.
		throw new IllegalArgumentException("no button " + text + " on screen");
	}

	private void report(WebView page) {
		for (String url : loaded) {
			System.out.println("  loaded: " + url);
		}
		loaded.clear();
		int reloadInvocations = shadowOf(page).getReloadInvocations();
		// The shadow's count is cumulative, so only a rise since the last report is announced.
		if (reloadInvocations > reloads) {
			System.out.println("  reloaded the page");
			reloads = reloadInvocations;
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog can still be the latest one, so it counts only while it is showing.
		shown = dialog != null && dialog.isShowing() ? dialog : null;
		if (shown != null) {
			StringBuilder buttons = new StringBuilder();
			for (int which : BUTTONS) {
				Button button = shown.getButton(which);
				if (button != null && button.getVisibility() == Button.VISIBLE) {
					buttons.append(" [").append(button.getText()).append("]");
				}
			}
			System.out.println("  dialog: " + shadowOf(shown).getTitle() + " / " + shadowOf(shown).getMessage() + buttons);
		}
	}
}
