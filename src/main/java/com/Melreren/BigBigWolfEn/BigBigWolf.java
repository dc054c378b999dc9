/*
 * Hosts the cocos2d-x game surface in a RelativeLayout and lays three views over it: a banner ad
 * view, an optional WebView showing the studio's own ad page, and a zero-height text field. The
 * static ad and rating entry points can be called from any thread. Each one posts to a Handler
 * created on the UI thread, which then runs the matching private method on the shared instance
 * ins. The show and hide methods change visibility, clickability and z-order and play 400 ms slide
 * or fade animations, while bSelfAdShow tracks whether the self ad is showing. onCreate must run
 * before any static call, since it sets ins and handler.
 */
package com.Melreren.BigBigWolfEn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class BigBigWolf extends Cocos2dxActivity {
	private Cocos2dxGLSurfaceView mGLView;
	AdView adView;
	/**
	 * Static wrappers so the static entry points can post them to adsHandler; each forwards to the
	 * instance through ins.
	 */
	static //取消自身广告
	final Runnable unshowSelfAdsRunnable=new Runnable() {
	    public void run() {
            ins._HideSelfAd();
	    }};		
	static  //显示自身广告
	final Runnable showSelfAdsRunnable=new Runnable() {
	    public void run() {
            ins._ShowSelfAd();
	    }};	
	//取消广告
	static final Runnable unshowAdsRunnable = new Runnable() {  
		public void run() {
			ins._HideAd();
		}  
	};
	//显示广告
	static final Runnable showAdsRunnable = new Runnable() {  
		public void run() {
			ins._ShowAd();
		}
	};
	/**
	 * Lifts the banner above the game surface and lifts the self ad again if it is showing, so the
	 * self ad stays on top. The banner then slides in by its own height: for a 50-pixel banner
	 * with adViewLocation[1] = 0, the y offset goes from -50 to 0.
	 */
	private void _ShowAd()
	{
        adView.setVisibility(View.VISIBLE);
        adView.setEnabled(true);
        adView.setClickable(true);
        adView.bringToFront();
        if (bSelfAdShow) {
        	selfAd.bringToFront();
        }
        
        int height = adView.getHeight();
        TranslateAnimation ta = new TranslateAnimation(0, 0, adViewLocation[1] - height, adViewLocation[1]);  
        ta.setDuration(400);  
        ta.setFillAfter(true);  
        ta.setInterpolator(new AccelerateInterpolator());  
        adView.startAnimation(ta);
	}
	/**
	 * Marks the banner GONE at once and plays the reverse slide. runnableAdHide is scheduled for
	 * 400 ms, the length of the animation, to restore the z-order afterwards.
	 */
	private void _HideAd()
	{
		adView.setVisibility(View.GONE);
        adView.setEnabled(false);
        adView.setClickable(false);
        int height = adView.getHeight();
        TranslateAnimation ta = new TranslateAnimation(0, 0, adViewLocation[1], adViewLocation[1] - height);
        ta.setDuration(400);  
        ta.setFillAfter(true);  
        ta.setInterpolator(new AccelerateInterpolator());  
        adView.startAnimation(ta);
        handlerAdHide.postDelayed(runnableAdHide, 400);
	}
	public static void ShowAd(){
		ins.adsHandler.post(showAdsRunnable);
	}
	public static void HideAd(){
		ins.adsHandler.post(unshowAdsRunnable);
	}	
	/**
	 * Set in onCreate; every static method dereferences it, so a call made before onCreate throws
	 * NullPointerException.
	 */
	public static BigBigWolf ins;
	/**
	 * Built while the activity is constructed on the UI thread, so it binds to that thread's
	 * looper and posted runnables touch views there.
	 */
	final Handler adsHandler = new Handler();
	/**
	 * Banner position, filled once in onCreate; later animations reuse index 1 as the resting y
	 * offset and never read the position again.
	 */
	final int[] adViewLocation = new int[2];
	private Handler handlerAdHide = new Handler(); 
	/**
	 * Puts the game surface back on top after the banner hides and then lifts the self ad over it
	 * again if it is showing; removeCallbacks drops any duplicate pending run.
	 */
	private Runnable runnableAdHide = new Runnable()
	{                           
	    public void run()
	    {
	    	mGLView.bringToFront();
        	if (bSelfAdShow) {
        		selfAd.bringToFront();
        	}
        	handlerAdHide.removeCallbacks(runnableAdHide);
	    }                                                                              
	};  	
	private WebView selfAd;
	
	static {
        System.loadLibrary("cocos2d");
        System.loadLibrary("cocosdenshion");
        System.loadLibrary("game");
        
	}
	protected String strAds;
	/**
	 * Each self-ad show and hide method acts only when this flag holds the opposite value, so
	 * repeated calls do nothing.
	 */
	private boolean bSelfAdShow;	
	boolean bShowAd = false;
	boolean bLastShowAd = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);      
		this.strAds = "http://www.studio.example/ads/bigbigwolf/";
		// Created here on the UI thread so that ModleDlgPingFen, called from any thread, shows the
		// dialog on the UI thread; the static field stays null until onCreate runs.
		handler = new Handler() {  
			public void handleMessage(Message msg) {    
				switch(msg.what){
				case HANDLER_MODELDLG_PINGFEN:
					showModlePingFen();
					break;
				}
			}        	
		};
		RelativeLayout framelayout = new RelativeLayout(this); 
		
		// Cocos2dxGLSurfaceView
		this.mGLView = new Cocos2dxGLSurfaceView(this);
		// ...add to RelativeLayout
		framelayout.addView(this.mGLView); 
		super.setPackageName(getApplication().getPackageName());
		
		
		// Zero-height text field pinned to the top and handed to the GL view through setTextField,
		// so it takes no visible space.
		EditText edittext = new EditText(this);
		RelativeLayout.LayoutParams relativeParams_edit = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);  
		relativeParams_edit.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		framelayout.addView(edittext, relativeParams_edit);
		mGLView.setTextField(edittext);
		ins = this;
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");  
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 初始化请求 
        String[] deviceIds = new String[0];
        AdRequest adRequest = new AdRequest();
        HashSet<String> deviceHashSet = new HashSet<String>();
        deviceHashSet.addAll(Arrays.asList(deviceIds));
        adRequest.setKeywords(deviceHashSet);
        adView.loadAd(adRequest);
        framelayout.addView(adView, relativeParams);
        adView.getLocationOnScreen(adViewLocation);
        // Starts with the banner hidden; the posted runnable runs after onCreate returns.
        adsHandler.post(unshowAdsRunnable);
        if (EngineMoreGames.checkInternetConnection(strAds))
        {
        	// Set true so the hide posted below passes _HideSelfAd's guard; that hide leaves the
        	// flag false and the view GONE, so a later ShowSelfAd loads strAds.
        	bSelfAdShow = true;
        	selfAd = new WebView(this);
            RelativeLayout.LayoutParams relativeParams_selfAd = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
            relativeParams_selfAd.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeParams_selfAd.addRule(RelativeLayout.CENTER_HORIZONTAL);
            framelayout.addView(selfAd, relativeParams_selfAd);
            selfAd.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            selfAd.getSettings().setJavaScriptEnabled(true);
            selfAd.getSettings().setSupportZoom(false);
            selfAd.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            selfAd.bringToFront();
            selfAd.setBackgroundColor(Color.TRANSPARENT);
            // Intercepts every link in the self ad. A URL that EngineMoreGames.geUrlType rates as
            // type 2 goes to loadmarket as a view intent, and any other URL loads in the same
            // WebView; returning true stops the WebView's default handling.
            selfAd.setWebViewClient(new WebViewClient() {
        		public boolean shouldOverrideUrlLoading(WebView view, String url) {
        			switch (EngineMoreGames.geUrlType(url))
        			{
        			case 2:
        				loadmarket(url);
        				break;
        			default:
        				loadurl(view, url);
        				break;
        			}
        			return true;
        		}
        		
        		// Any load error hides the self ad through the UI-thread handler.
        		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        		{
        			adsHandler.post(unshowSelfAdsRunnable);
        		}
            });
            adsHandler.post(unshowSelfAdsRunnable);
        }
        setContentView(framelayout);
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}
	public static void ShowMoreGames(String strUrl)
	{
		// EngineMoreGames reads the start URL from this static field, so it is set before the
		// activity is launched.
		EngineMoreGames.homeUrl = strUrl;
		Intent intent = new Intent();
		intent.setClass(ins, EngineMoreGames.class);
		ins.startActivity(intent);
	}
	/**
	 * Acts only when the self ad exists and is hidden. It first prunes cache files older than a
	 * day, then reloads strAds and fades the view in over 400 ms.
	 */
	private void _ShowSelfAd() {  
		if (!bSelfAdShow && selfAd != null)
		{
			//删除一天前的缓存文件
        	clearCacheFolder(getCacheDir(),System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
			selfAd.loadUrl(strAds);
	        selfAd.setVisibility(View.VISIBLE);
	        selfAd.setEnabled(true);
	        selfAd.setClickable(true);
	        selfAd.bringToFront();
	        bSelfAdShow = true;
	        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
	        aa.setDuration(400);  
	        aa.setFillAfter(true);  
	        aa.setInterpolator(new AccelerateInterpolator());  
	        selfAd.startAnimation(aa);
		}
	}   
	/**
	 * Acts only when the self ad is showing. It hides the view at once, lifts the game surface
	 * above it, clears the flag and plays a 400 ms fade-out.
	 */
	private void _HideSelfAd() {  
        if (bSelfAdShow && selfAd != null)
        {
        	selfAd.setVisibility(View.GONE);
	        selfAd.setEnabled(false);
	        selfAd.setClickable(false);
	        if (mGLView != null)
	        	mGLView.bringToFront();
	        bSelfAdShow = false;
	        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
	        aa.setDuration(400);  
	        aa.setFillAfter(true);  
	        aa.setInterpolator(new AccelerateInterpolator());  
	        selfAd.startAnimation(aa);
        }
	} 	
	public static void ShowSelfAd(){
		ins.adsHandler.post(showSelfAdsRunnable);
	}
	public static void HideSelfAd(){
		ins.adsHandler.post(unshowSelfAdsRunnable);
	}	
	/**
	 * Walks dir depth-first: a subdirectory's contents are pruned before the subdirectory itself
	 * is tested, so an old directory emptied by the recursion can then be deleted, since
	 * File.delete fails on a non-empty one. Returns the number of files and directories deleted,
	 * or 0 for a null or non-directory argument. Any exception stops the walk, and the count
	 * reached so far is returned.
	 */
	private int clearCacheFolder(File dir, long olderThan) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory())
        {
            try {
                for (File child:dir.listFiles()) {
	                if (child.isDirectory()) {
	                    deletedFiles += clearCacheFolder(child, olderThan);
	                }
	                if (child.lastModified() < olderThan) {
	                    if (child.delete()) {
	                        deletedFiles++;
	                    }
	                }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }
  	//用于http请求，让WebView在界面线程中加载
  	public void loadurl(final WebView view,final String url)
	{
		// Posting defers the load until after shouldOverrideUrlLoading has returned true.
		view.post(new Runnable()
		{
			public void run() 
			{
				view.loadUrl(url);
			}
		});
	}	
	public void loadmarket(String urladdr)
	{
		Uri uri = Uri.parse(urladdr);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets the activity that handles the URL start in its own task.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}
	String strPingFenUrl = "market://details?id=com.Melreren.BigBigWolf";
    private static Handler      handler;                             //用于在线程中创建或移除提示框的handler对象  
	private static final int    HANDLER_MODELDLG_PINGFEN = 1;                //显示评分对话框  
	/**
	 * Builds a two-button dialog: Ok opens strPingFenUrl, and both buttons dismiss it. Must run on
	 * the UI thread, which the handler ensures.
	 */
	private void showModlePingFen(){
	   Dialog dialog = new AlertDialog.Builder(BigBigWolf.this).setTitle("Big Big Wolf").setMessage("Do you like this app? Can you support this app in Google Play?").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
			   Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(strPingFenUrl)); 
			   startActivity(it); 
			   dialog.dismiss();
		   }
	   }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
			   dialog.dismiss();
		   }
	   }).create();
	   dialog.show();
	}	
	public static void ModleDlgPingFen(){
		// Sends a message rather than building the dialog here, so this can be called from a
		// non-UI thread.
		Message msg = new Message();
		msg.what = HANDLER_MODELDLG_PINGFEN;
      	handler.sendMessage(msg);
	}	
	public static int HasInternet()
	{
        ConnectivityManager cm = (ConnectivityManager)ins.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo(); 
        // Returns 0 both when there is no active network and when it is not connected.
        return (info!= null && info.isConnected()) ? 1 : 0;
	}	

	
}
