/*
 * Robolectric tests for BigBigWolf's screen: the self-ad web view, the sliding banner, the
 * more-games page, the rating dialog and the network check. Every test calls launch first, which
 * starts the local ads site, sets the JVM proxy properties and only then builds the activity. The
 * helpers find and front look only at the direct children of screen. Work the activity queues on
 * the main looper shows up only after idle has run it.
 */
package com.Melreren.BigBigWolfEn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.google.ads.AdView;

import java.io.File;
import java.net.ServerSocket;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import studio.AdsSite;

@RunWith(RobolectricTestRunner.class)
public class BigBigWolfTest {
	ActivityController<BigBigWolf> controller;
	BigBigWolf wolf;
	/**
	 * This is the content frame's first child, the layout the activity set.
	 */
	ViewGroup screen;

	/**
	 * Each launch calls AdsSite.start, which puts back the proxy port that an earlier
	 * launch(false) replaced. With adsSiteAnswers false, the port becomes one that was bound and
	 * then closed when the try ended, so connections through the proxy are refused.
	 */
	void launch(boolean adsSiteAnswers) throws Exception {
		AdsSite.start();
		if (!adsSiteAnswers)
			try (ServerSocket closed = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			}
		controller = Robolectric.buildActivity(BigBigWolf.class).setup();
		wolf = controller.get();
		screen = (ViewGroup) ((ViewGroup) wolf.findViewById(android.R.id.content)).getChildAt(0);
	}

	<T extends View> T find(Class<T> type) {
		for (int i = 0; i < screen.getChildCount(); i++)
			if (type.isInstance(screen.getChildAt(i)))
				return type.cast(screen.getChildAt(i));
		return null;
	}

	/**
	 * The last child is drawn on top, so it is the one in front; ViewGroup gives null here when
	 * screen is empty.
	 */
	View front() {
		return screen.getChildAt(screen.getChildCount() - 1);
	}

	static void idle() {
		// Runs every task queued on the main looper, so the assertions after a call see the work
		// it posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// y offsets at the start and the end of the view's animation
	static float[] slide(View view) {
		Animation animation = view.getAnimation();
		animation.initialize(0, 0, 0, 0);
		// With the start time at 0, the time passed to getTransformation is the time elapsed since
		// the start.
		animation.setStartTime(0);
		float[] y = new float[2], values = new float[9];
		for (int i = 0; i < 2; i++) {
			Transformation t = new Transformation();
			// For i = 0 this samples the start, and for i = 1 the moment equal to the duration; a
			// 300 ms animation would be read at 0 and 300.
			animation.getTransformation(i * animation.getDuration(), t);
			t.getMatrix().getValues(values);
			y[i] = values[Matrix.MTRANS_Y];
		}
		return y;
	}

	@Test
	public void startBuildsTheScreenWithoutSelfAdWhenTheAdsSiteDoesNotAnswer() throws Exception {
		// The ads site is unreachable here, so the screen must hold the engine surface, the text
		// field and the hidden banner, but no WebView.
		launch(false);
		assertNotNull(find(Cocos2dxGLSurfaceView.class));
		assertNotNull(find(EditText.class));
		assertSame(wolf.adView, find(AdView.class));
		assertEquals(View.GONE, wolf.adView.getVisibility());
		assertNull(find(WebView.class));
		// Pausing and then resuming must run the lifecycle callbacks without throwing.
		controller.pause().resume();
	}

	@Test
	public void checkInternetConnectionIsTrueOnlyForAPageThatAnswers() throws Exception {
		launch(true);
		assertTrue(EngineMoreGames.checkInternetConnection(wolf.strAds));
		// The extra text moves the path off /ads/bigbigwolf/, so the local server answers 404.
		assertFalse(EngineMoreGames.checkInternetConnection(wolf.strAds + "missing"));
	}

	@Test
	public void selfAdShowsInFrontClearingOldCacheAndHidesBehindTheEngine() throws Exception {
		launch(true);
		WebView selfAd = find(WebView.class);
		assertEquals(View.GONE, selfAd.getVisibility());
		File old = new File(wolf.getCacheDir(), "web/old"), recent = new File(wolf.getCacheDir(), "recent");
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile() && recent.createNewFile());
		// Dated two days back, old must be deleted by ShowSelfAd, while recent, just created, must
		// stay.
		old.setLastModified(System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS);
		BigBigWolf.ShowSelfAd();
		idle();
		assertEquals(View.VISIBLE, selfAd.getVisibility());
		assertSame(selfAd, front());
		assertEquals(wolf.strAds, shadowOf(selfAd).getLastLoadedUrl());
		assertFalse(old.exists());
		assertTrue(recent.exists());
		BigBigWolf.HideSelfAd();
		idle();
		assertEquals(View.GONE, selfAd.getVisibility());
		assertSame(find(Cocos2dxGLSurfaceView.class), front());
	}

	@Test
	public void selfAdOpensStoreLinksInTheStoreLoadsWebLinksAndHidesOnError() throws Exception {
		launch(true);
		WebView selfAd = find(WebView.class);
		WebViewClient client = shadowOf(selfAd).getWebViewClient();
		BigBigWolf.ShowSelfAd();
		idle();
		String store = "market://details?id=com.Melreren.BigBigWolf", web = "http://www.studio.example/";
		// True means the client handles the link itself: a market link must start a view intent
		// with NEW_TASK and leave the self ad on strAds.
		assertTrue(client.shouldOverrideUrlLoading(selfAd, store));
		Intent intent = shadowOf(wolf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(store, intent.getDataString());
		assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertEquals(wolf.strAds, shadowOf(selfAd).getLastLoadedUrl());
		final Thread[] loadedOn = new Thread[1];
		// This subclass records the thread that calls loadUrl, which must be the main looper's
		// thread.
		WebView page = new WebView(wolf) {
			@Override
			public void loadUrl(String url) {
				loadedOn[0] = Thread.currentThread();
				super.loadUrl(url);
			}
		};
		screen.addView(page);
		assertTrue(client.shouldOverrideUrlLoading(page, web));
		idle();
		assertSame(Looper.getMainLooper().getThread(), loadedOn[0]);
		assertEquals(web, shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(wolf).getNextStartedActivity());
		// A host-lookup error must hide the self ad once the queued work has run.
		client.onReceivedError(selfAd, WebViewClient.ERROR_HOST_LOOKUP, "", web);
		idle();
		assertEquals(View.GONE, selfAd.getVisibility());
	}

	@Test
	public void bannerSlidesOutThenTheEngineComesToFrontAndSlidesBackIn() throws Exception {
		launch(true);
		BigBigWolf.ShowAd();
		idle();
		// The height is read after showing, when the banner has been laid out. It is the slide
		// distance: for a 50 px banner, hiding must slide it from 0 to -50 and showing from -50 to
		// 0.
		int height = wolf.adView.getHeight();
		assertTrue(height > 0);
		BigBigWolf.HideAd();
		idle();
		assertEquals(View.GONE, wolf.adView.getVisibility());
		// While hidden, the banner must also stop taking clicks.
		assertFalse(wolf.adView.isEnabled() || wolf.adView.isClickable());
		assertArrayEquals(new float[] {0, -height}, slide(wolf.adView), 0);
		assertSame(find(Cocos2dxGLSurfaceView.class), front());
		BigBigWolf.ShowAd();
		idle();
		assertEquals(View.VISIBLE, wolf.adView.getVisibility());
		assertTrue(wolf.adView.isEnabled() && wolf.adView.isClickable());
		assertSame(wolf.adView, front());
		assertArrayEquals(new float[] {-height, 0}, slide(wolf.adView), 0);
	}

	@Test
	public void moreGamesShowsTheGivenPage() throws Exception {
		launch(true);
		// Two addresses prove that each call sets the page, rather than the first address sticking
		// in the static homeUrl.
		for (String url : new String[] {"http://www.studio.example/games/", "http://www.studio.example/more/"}) {
			BigBigWolf.ShowMoreGames(url);
			Intent intent = shadowOf(wolf).getNextStartedActivity();
			assertEquals(EngineMoreGames.class.getName(), intent.getComponent().getClassName());
			// The started intent is given to a new EngineMoreGames, whose WebView must load the
			// address passed to ShowMoreGames.
			EngineMoreGames more = Robolectric.buildActivity(EngineMoreGames.class, intent).setup().get();
			WebView page = (WebView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(url, shadowOf(page).getLastLoadedUrl());
		}
	}

	@Test
	public void ratingDialogOkOpensTheStorePageAndCancelOnlyCloses() throws Exception {
		launch(true);
		BigBigWolf.ModleDlgPingFen();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Big Big Wolf", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Do you like this app?"));
		// OK must close the dialog and open the store page for the app.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		Intent intent = shadowOf(wolf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.Melreren.BigBigWolf", intent.getDataString());
		BigBigWolf.ModleDlgPingFen();
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel must close the dialog without starting anything.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(wolf).getNextStartedActivity());
	}

	@Test
	public void hasInternetFollowsTheActiveNetwork() throws Exception {
		launch(true);
		// Robolectric's default active network is connected, so HasInternet gives 1.
		assertEquals(1, BigBigWolf.HasInternet());
		ConnectivityManager cm = (ConnectivityManager) wolf.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network counts as no internet, and so does having no active network
		// at all.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, BigBigWolf.HasInternet());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, BigBigWolf.HasInternet());
	}
}
