/*
 * Shows a web page in its own activity, loading the address held in the static homeUrl when the
 * activity is created. It also offers two static helpers: one checks whether an address answers
 * with HTTP 200, and the other sorts addresses into store links and all others.
 */
package com.Melreren.BigBigWolfEn;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

//更多游戏页面
public class EngineMoreGames extends Activity {
	/**
	 * This is static and onCreate reads it once, so a new value reaches only activities created
	 * after it is set.
	 */
	static String homeUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(homeUrl);
	}

	//地址在几秒内应答200时为真
	static boolean checkInternetConnection(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			// A 404 or any other status gives false, and so does any exception, such as a timeout
			// or a malformed address.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}

	//2: 商店链接, 1: 其他链接
	static int geUrlType(String url) {
		return url.startsWith("market://") ? 2 : 1;
	}
}
