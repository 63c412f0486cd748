/*
 * Shows a full-screen cross-promotion ad built from the intent extras that
 * CrossPromotionAds.showAd supplies: a PNG byte array for the background, the app name, the target
 * package, a store URL and a reward string. Taps on the background or the install button go to
 * adClick. It launches the package if it is installed, or otherwise opens the store URL, granting
 * the reward only on the first such click per package. That click is recorded in the same
 * "CrossPromotion" preferences that CrossPromotionAds uses. Closing through "No Thanks" or back
 * reports adClosed to the shared singleton, and onStart reports adOpened.
 */
package com.velderix.crosspromotiontest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdActivity extends Activity{
	SharedPreferences sharedPref;
	SharedPreferences.Editor editor;
	String packageName, URL_app, orientation;
	static String installedPackageName;
	PackageManager packageMngr;
	int reward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hiding the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Making the activity fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Setting the ad layout as content view
		setContentView(R.layout.reward_template_8);

		// The same preferences file as CrossPromotionAds, so the "clicked"+package markers sit
		// next to its saved adCount and old_HashSize.
		sharedPref = getSharedPreferences("CrossPromotion", Context.MODE_PRIVATE);
		editor = sharedPref.edit();
		packageMngr = getPackageManager();

		packageName = getIntent().getStringExtra("packageName");
		URL_app = getIntent().getStringExtra("URL_app");
		orientation = getIntent().getStringExtra("orientation");
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// An empty reward string means 0; anything else must parse as an integer, e.g. "25" gives
		// 25.
		if(getIntent().getStringExtra("reward").equals("")){
			reward = 0;
		} else {
			reward = Integer.parseInt(getIntent().getStringExtra("reward"));
		}

		byte[] byteArray_ADBg = getIntent().getByteArrayExtra("bitmap_ADBg");
		// The extra holds the PNG bytes compressed in showAd; decoding them rebuilds the
		// background bitmap.
		Bitmap bitmap_ADBg = BitmapFactory.decodeByteArray(byteArray_ADBg, 0, byteArray_ADBg.length);

		RelativeLayout relative_Adbg = findViewById(R.id.image_adbg);
        BitmapDrawable ob_ADBg = new BitmapDrawable(bitmap_ADBg);
        relative_Adbg.setBackgroundDrawable(ob_ADBg);
        // The whole background acts as a second install button.
        relative_Adbg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adClick();
			}
		});

		String appName = getIntent().getStringExtra("appName");
		TextView mtextAppName=findViewById(R.id.text_appname);
		mtextAppName.setText("" + appName);

		Button mbuttonInstall=findViewById(R.id.button_install);
		// An installed target means adClick will launch it rather than open the store, so the
		// label changes to match.
		if(isPackageInstalled(packageName, packageMngr)){
			mbuttonInstall.setText("Play Now");
		}
		mbuttonInstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adClick();
			}
		});

		Button mbuttonNoThanks=findViewById(R.id.button_nothanks);
		mbuttonNoThanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host listener is told before finishing so it can resume its own flow.
				if(CrossPromotionAds.getInstance()!=null){
					CrossPromotionAds.getInstance().adClosed();
				}
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if(CrossPromotionAds.getInstance()!=null){
			CrossPromotionAds.getInstance().adClosed();
		}

		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart also runs when the user comes back from a launched app, so adOpened can fire
		// more than once per ad.
		try{
			CrossPromotionAds.getInstance().adOpened();
		}
		catch(Exception e){
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0, 0 suppresses the transition animation when this activity is left.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not on the device, which
	 * maps to false.
	 */
	private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * If the app is installed, this launches it and the ad stays open. Otherwise the first click
	 * saves "clicked"+package and reports adRewarded(reward). Later clicks only open the store URL.
	 */
	public void adClick(){
		if(isPackageInstalled(packageName, packageMngr)){
			CrossPromotionAds.getInstance().adLeftApplication();
			Intent launchIntent = packageMngr.getLaunchIntentForPackage(packageName);
			startActivity(launchIntent);
		} else {
			// A stored value equal to the package means this package was clicked before. For
			// package "p", key "clickedp" holds "p" after the first click, so later clicks skip
			// the reward.
			if(packageName.equals(sharedPref.getString("clicked" + packageName, null))){
				CrossPromotionAds.getInstance().adLeftApplication();
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_app));
				startActivity(viewIntent);

				finish();
			} else {
				editor.putString("clicked" + packageName, packageName);
				// commit writes synchronously, so the marker is saved before the store opens and
				// the activity finishes.
				editor.commit();

				CrossPromotionAds.getInstance().adLeftApplication();
				CrossPromotionAds.getInstance().adRewarded(reward);
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_app));
				startActivity(viewIntent);

				finish();
			}
		}
	}
}
