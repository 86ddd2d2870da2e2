/*
 * Shows a page's alert text in a native dialog titled with fixed text, with one button that only
 * closes it.
 */
package com.fenmelia.sdk;

import android.app.AlertDialog;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MyWebChromeClient extends WebChromeClient {

	/**
	 * 网页弹窗，在界面线程显示
	 */
	public boolean onJsAlert(final WebView view, final String msg) {
		// The dialog is built in a task posted to the view, and true is returned before it shows.
		view.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder normalDialog = new AlertDialog.Builder(view.getContext());
				normalDialog.setTitle("提示");
				normalDialog.setMessage(msg);
				normalDialog.setNegativeButton("确定", null);
				normalDialog.show();
			}
		});
		return true;
	}
}
