/*
 * Hosts a native engine in a fullscreen OpenGL view and passes lifecycle and back-key events to
 * HGEXLib. onCreate only hides the system bars and records the package name and the static
 * context. runApplication must be called afterwards to build the view, hand paths and language to
 * the native side, and set mRunned. mRunned gates the forwarding in onPause, onResume and
 * onKeyDown. The static methods near the end are reached from native code through mContext.
 */
package com.drasato.hgex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Locale;

public class HGEXActivity extends Activity {
	public String mPackageName;
	/**
	 * This is static so the static native callbacks can reach the activity. It is set in onCreate,
	 * so those callbacks need a created activity first.
	 */
	protected static Context mContext;
	/**
	 * This is passed to HGEXLib.setProperties as it stands, so it stays empty unless it is set
	 * before runApplication.
	 */
	protected String mObbPath = "";
	private HGEXView mView;
	private RelativeLayout mLayout;
	/**
	 * This becomes true only at the end of runApplication, which keeps mView and the native engine
	 * from being touched before they are set up. onDestroy clears it.
	 */
	private boolean mRunned = false;
	private View mDecorView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDecorView = getWindow().getDecorView();
		// updateView reads mDecorView, so the assignment above must come first.
		updateView();
		mPackageName = getPackageName();
		mContext = this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRunned = false;
	}
	
	// Immersive sticky fullscreen mode (API 19+)
	void updateView() {
		int uiOption = 0;
		// Below API 19 no flags are applied, and the system bars stay visible.
		if (Build.VERSION.SDK_INT >= 19) {
			uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN | 
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | 
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			mDecorView.setSystemUiVisibility(uiOption);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// The flags are reapplied each time focus returns, so the bars are hidden again after
		// something else had focus.
		if (hasFocus) updateView();
	}
	
	/**
	 * This returns null until runApplication has run.
	 */
	public ViewGroup getLayout(){return mLayout;}
	
	public void runApplication() {
		// Create layout
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mLayout = new RelativeLayout(mContext);
		mLayout.setLayoutParams(layoutParams);

		// Add view to layout
		mView = new HGEXView(mContext);
		mLayout.addView(mView);
		setContentView(mLayout);
		
		String apkPath = getPackageCodePath();
		File storage = mContext.getFilesDir();
		String profilePath = storage.toString();
		
		// The profile path is the app's internal files directory, and the APK path comes from
		// getPackageCodePath.
		HGEXLib.setProperties(mPackageName, profilePath, apkPath, mObbPath);
		
		Locale current = getResources().getConfiguration().locale;
		HGEXLib.setLanguage(current.getLanguage());
		
		// This is set last, so lifecycle and key forwarding start only after the native side has
		// its properties.
		mRunned = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mRunned) {
			mView.onPause();
			
			HGEXLib.onSuspend(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mRunned) {
			mView.onResume();
			
			HGEXLib.onSuspend(false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean processed = false;
	    // The back key is offered to native code first. Only when onKeyBack returns false does the
	    // default handling run, which normally finishes the activity.
	    if(mRunned && keyCode == KeyEvent.KEYCODE_BACK) {
	    	processed = HGEXLib.onKeyBack();
	    }
	    if(!processed) {
	    	processed = super.onKeyDown(keyCode, event);
	    }
	    return processed;
	}
	
	// Native callback methods
	// Called from native
	public static void nativeFinishRequest() {
		// The cast assumes mContext is an HGEXActivity. runOnUiThread runs finish at once on the
		// UI thread and posts it from any other thread.
		final HGEXActivity activity = (HGEXActivity)mContext;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}
	// Called from native
	public static boolean nativeOpenUrl(String url) {
		// The result is false when parsing or starting fails, for example when no installed app
		// handles the URI, because the exception is swallowed.
		boolean success = false;
		try {
			Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(implicit);
			success = true;
		} catch (Exception e) {}
		return success;
	}
}
