/*
 * Singleton that fetches a JSON catalogue of promoted apps with Volley, picks one entry per load
 * in rotation, downloads that entry's background image and starts AdActivity to show it. The order
 * it relies on is getInstance().initialize(activity, url), which starts the fetch. The fetch
 * callback fills dataMap and calls loadAd, and the image callback sets bitmap_ADBg and reports
 * adLoaded; only then does showAd have a bitmap to send. The rotation index adCount and the
 * catalogue size old_HashSize are saved in the "CrossPromotion" preferences, so the sequence
 * continues across launches. Each event goes to an optional CrossPromotionAdListeners, and any
 * exception it throws, a missing listener included, is swallowed.
 */
package com.velderix.crosspromotiontest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromotionAds {
    Activity activity;
    SharedPreferences sharedPref;
    String URL_Source, URL_Icon, appName, packageName, reward;
    String URL_app = "", URL_Large_Lanscape = "", URL_Large_Portrait = "";
    String URL_Small_Landscape = "", URL_Small_Portrait = "", URL_Bengali_Small_Portrait = "";
    String URL_Gujarathi_Small_Portrait = "", URL_Hindi_Small_Portrait = "", URL_Kannada_Small_Portrait = "";
    String URL_Malayalam_Small_Portrait = "", URL_Marathi_Small_Portrait = "", URL_Odia_Small_Portrait = "";
    String URL_Tamil_Small_Portrait = "", URL_Telugu_Small_Portrait = "", orientation;
    PackageManager packageMngr;
    /**
     * Keys are positions 0..n-1 in the order the JSON keys were iterated. Each value holds 18
     * strings in a fixed order: icon, name, package, store url, four size/orientation image URLs,
     * nine language portrait URLs and reward; loadAd reads them back by these indexes.
     */
    Map<Integer, ArrayList<String>> dataMap = new HashMap<Integer, ArrayList<String>>();
    /**
     * adCount is the index of the next entry to load; label_Language 1 selects the plain small
     * portrait image.
     */
    int adCount = 0, old_HashSize, label_Language = 1;
    private static CrossPromotionAds mInstance;

    /**
     * The fetch starts before sharedPref, adCount and old_HashSize are set. When called on the
     * main thread this still works, because Volley posts its response to the main thread, so the
     * callback cannot run before this method returns.
     */
    public void initialize(Activity mainActivity, String url){

        // activity
        activity = mainActivity;

        //URL of the cross promotion data
        URL_Source = url;

        // Get CPObject json
        getCrossPromotionJSON(URL_Source);

        //Retrieving the Shared Preference Manager
        sharedPref = activity.getSharedPreferences("CrossPromotion", Context.MODE_PRIVATE);

        //get adCount
        adCount = sharedPref.getInt("adCount", 0);

        //get oldHashSize
        old_HashSize = sharedPref.getInt("old_HashSize", 0);

        //PackageManager
        packageMngr = activity.getPackageManager();
    }

    /**
     * Only read by loadAd, so a new language applies from the next load. Values 2 to 10 pick a
     * language image; 1 and anything else pick the plain small portrait.
     */
    public void setGameLanguage(int game_language_id){
        label_Language = game_language_id;
    }

    /**
     * This will create the instance of this class.
     *
     * @return cpAds
     */
    public static CrossPromotionAds getInstance() {
        // create singleton instance
        if (mInstance == null) {
            // Created on first call; AdActivity and the host share this one instance and therefore
            // one listener.
            mInstance = new CrossPromotionAds();
        }
        return mInstance;
    }

    //Interface variable
    private CrossPromotionAdListeners mListener_i;

    //set the interface listener
    public void setListener(CrossPromotionAdListeners mListener){
        // Until a listener is set, each ad* callback throws a NullPointerException inside its try,
        // and the exception is discarded.
        mListener_i =  mListener;
    }

    //trigger the callback fucntion when the ad is closed
    public void adClosed(){
        try {
            mListener_i.onCPAdClosed();
        } catch (Exception e) {
        }
    }

    //trigger the callback fucntion when the ad failed to load
    public void adFailedtoLoad(int error_code){
        try {
            mListener_i.onCPAdFailedtoLoad(error_code);
        } catch (Exception e) {
        }
    }

    //trigger the callback fucntion when the ad left application
    public void adLeftApplication(){
        try {
            mListener_i.onCPAdLeftApplication();
        } catch (Exception e) {
        }
    }

    //trigger the callback fucntion when the ad is loaded
    public void adLoaded(){
        try {
            mListener_i.onCPAdLoaded();
        } catch (Exception e) {
        }
    }

    //trigger the callback fucntion when the ad is opened
    public void adOpened(){
        try {
            mListener_i.onCPAdOpened();
        } catch (Exception e) {
        }
    }

    //trigger the callback fucntion reward amount
    public void adRewarded(int amount){
        try {
            mListener_i.onCPAdRewarded(amount);
        } catch (Exception e) {
        }
    }

    //A toast for determining the device orientation
	public void checkOrientation() {
		// Checking the orientation of the screen
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Toast.makeText(activity, "ORIENTATION PORTRAIT", Toast.LENGTH_SHORT).show();
		} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            Toast.makeText(activity, "ORIENTATION LANDSCAPE", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Unidentified Orientation", Toast.LENGTH_SHORT).show();
        }
	}

    //returns is the Device Orientation Portrait or not
    public boolean isPortrait() {
        boolean isPortrait = false;
        // Checking the orientation of the screen
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            isPortrait = false;
        } else {
            // An undefined orientation shows the toast and still reports false.
            Toast.makeText(activity, "Unidentified Orientation", Toast.LENGTH_SHORT).show();
        }
        return isPortrait;
    }

    //A toast for determining the device screen size
    public void checkScreenSize() {
        // Checking the size of the screen
        if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            Toast.makeText(activity, "SCREENLAYOUT SIZE LARGE", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "SCREENLAYOUT SIZE SMALL", Toast.LENGTH_SHORT).show();
        }
    }

    //returns if the Device Screen size is large or not
    public boolean isLargeScreen() {
        boolean isLargeScreen = false;
        // Checking the size of the screen
        if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isLargeScreen = true;
        } else {
            isLargeScreen = false;
        }
        return isLargeScreen;
    }
    //Converting bitmap to string
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The quality value has no effect on lossless PNG. Base64.DEFAULT inserts line breaks, and
        // decoding with DEFAULT accepts them.
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    //Converting string to Bitmap
    public Bitmap StringToBitMap(String encodedString){
        Bitmap bitmap = null;
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            // Returns null when the Base64 or the image data cannot be decoded.
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch(Exception e) {
            e.getMessage();
        }
        return bitmap;
    }

    //Fetching JSON data
    public void getCrossPromotionJSON(String URL) {
        // Every call shares CustomVolleyRequest's request queue with the image loader.
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(activity).getRequestQueue();

        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    Iterator<String> keys = response.keys();
                    int i = 0;
                    // Clearing first makes a refetch replace the catalogue instead of appending to
                    // it.
                    dataMap.clear();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Every top-level value must be an object with all 18 string fields. A
                        // missing field throws JSONException, which ends the loop with the entries
                        // parsed so far left in dataMap and reports DATA_PARSE_ERROR.
                        final JSONObject chiJo = response.getJSONObject(key);
                        Log.e("libtest", "data fetch: " + chiJo.getString("package").equals(sharedPref.getString("installedpackage" + chiJo.getString("package"), null)));
                        ArrayList<String> al = new ArrayList<String>();
                        al.add(chiJo.getString("icon"));
                        al.add(chiJo.getString("name"));
                        al.add(chiJo.getString("package"));
                        al.add(chiJo.getString("url"));
                        al.add(chiJo.getString("large_landscape"));
                        al.add(chiJo.getString("large_portrait"));
                        al.add(chiJo.getString("small_landscape"));
                        al.add(chiJo.getString("small_portrait"));
                        al.add(chiJo.getString("bengali_small_portrait"));
                        al.add(chiJo.getString("gujarathi_small_portrait"));
                        al.add(chiJo.getString("hindi_small_portrait"));
                        al.add(chiJo.getString("kannada_small_portrait"));
                        al.add(chiJo.getString("malayalam_small_portrait"));
                        al.add(chiJo.getString("marathi_small_portrait"));
                        al.add(chiJo.getString("odia_small_portrait"));
                        al.add(chiJo.getString("tamil_small_portrait"));
                        al.add(chiJo.getString("telugu_small_portrait"));
                        al.add(chiJo.getString("reward"));
                        dataMap.put(i, al);
                        i++;
                    }

                    Log.d("Velderix", "CP Data Fetched");
                    // A successful parse goes straight to loading the first image, using the
                    // activity given to initialize.
                    loadAd(activity);
                } catch (JSONException e) {
                    e.printStackTrace();
                    getInstance().adFailedtoLoad(DATA_PARSE_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Velderix", "CP Data Error");
                getInstance().adFailedtoLoad(DATA_ERROR);
            }
        });
        requestQueue.add(jor);
    }

    //prepare ad for showing
    private ImageLoader imageLoader_Image;
    Bitmap bitmap_ADBg;
    /**
     * Codes passed to adFailedtoLoad so the listener can tell a fetch, parse, image or
     * empty-catalogue failure apart.
     */
    private static final int DATA_ERROR = 1, DATA_PARSE_ERROR = 2, AD_BG_LOAD_ERROR = 3, AD_ICON_LOAD_ERROR = 4, AD_NO_INVENTORY = 5;

	public void loadAd(Activity actvt) {
        Log.d("Velderix", "CP load AD");

        // The caller's activity replaces the stored one; showAd will start AdActivity from it.
        activity = actvt;

		if(dataMap.size()==0) {
			getInstance().adFailedtoLoad(AD_NO_INVENTORY);
		}else {
            //check datamap length
			if(old_HashSize != dataMap.size()) {
				adCount = 0;
			}

            //get the data of the current ad
			ArrayList<String> data = new ArrayList<String>();
            if (!dataMap.isEmpty()) {
                data = dataMap.get(adCount);
                URL_Icon = data.get(0);
                appName = data.get(1);
                packageName = data.get(2);
                URL_app = data.get(3);
                URL_Large_Lanscape = data.get(4);
                URL_Large_Portrait = data.get(5);
                URL_Small_Landscape = data.get(6);
                URL_Small_Portrait = data.get(7);
                URL_Bengali_Small_Portrait = data.get(8);
                URL_Gujarathi_Small_Portrait = data.get(9);
                URL_Hindi_Small_Portrait = data.get(10);
                URL_Kannada_Small_Portrait = data.get(11);
                URL_Malayalam_Small_Portrait = data.get(12);
                URL_Marathi_Small_Portrait = data.get(13);
                URL_Odia_Small_Portrait = data.get(14);
                URL_Tamil_Small_Portrait = data.get(15);
                URL_Telugu_Small_Portrait = data.get(16);
                reward = data.get(17);
            }

			// string to hold the url depending on the language of the game
			String gameLanguageURL = null;

			Log.e("velderix", "selected language: " + label_Language);
			switch (label_Language) {
			case 1:
				gameLanguageURL = URL_Small_Portrait;
				break;
			case 2:
				gameLanguageURL = URL_Bengali_Small_Portrait;
				break;
			case 3:
				gameLanguageURL = URL_Gujarathi_Small_Portrait;
				break;
			case 4:
				gameLanguageURL = URL_Hindi_Small_Portrait;
				break;
			case 5:
				gameLanguageURL = URL_Kannada_Small_Portrait;
				break;
			case 6:
				gameLanguageURL = URL_Malayalam_Small_Portrait;
				break;
			case 7:
				gameLanguageURL = URL_Marathi_Small_Portrait;
				break;
			case 8:
				gameLanguageURL = URL_Odia_Small_Portrait;
				break;
			case 9:
				gameLanguageURL = URL_Tamil_Small_Portrait;
				break;
			case 10:
				gameLanguageURL = URL_Telugu_Small_Portrait;
				break;
			default:
				gameLanguageURL = URL_Small_Portrait;
				break;
			}

			// if string is empty the load small portrait
			if ("".equals(gameLanguageURL)) {
				gameLanguageURL = URL_Small_Portrait;
			}

			// now load the image from Internet
			imageLoader_Image = CustomVolleyRequest.getInstance(activity).getImageLoader();
			// Volley's ImageLoader first calls onResponse immediately with a null bitmap when the
			// image is not cached, then again once it arrives. The null check makes adLoaded fire
			// only for the real bitmap.
			imageLoader_Image.get(gameLanguageURL, new ImageLoader.ImageListener() {
						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							bitmap_ADBg = response.getBitmap();
							if (bitmap_ADBg != null) {
								Log.d("Velderix", "CP Ad Image Loaded");
								getInstance().adLoaded();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							getInstance().adFailedtoLoad(AD_BG_LOAD_ERROR);
						}
					});
			// increase adCount for next load & save sharedPreference data
			// Wraps around. With 3 ads, index 2 is followed by 0.
			if (adCount == dataMap.size() - 1) {
				adCount = 0;
			} else {
				adCount++;
			}
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("adCount", adCount);
			// Saving the size lets the next launch detect a changed catalogue and reset adCount.
			old_HashSize = dataMap.size();
			editor.putInt("old_HashSize", old_HashSize);
			editor.commit();
		}
	}

    //check whether the Ad is loaded
    public boolean isAdLoaded() {
        // Returns true only once an image bitmap exists. With no bitmap and an empty catalogue it
        // starts a new fetch; with entries but no bitmap yet it just returns false.
        boolean isAdLoaded = false;
        if (bitmap_ADBg == null) {
            if( dataMap.isEmpty() ) {
                getCrossPromotionJSON(URL_Source);
                isAdLoaded = false;
            }
        } else {
            isAdLoaded = true;
        }
        return isAdLoaded;
    }

    //Launch the ad activity with the loaded image
	public void showAd() {
		ByteArrayOutputStream stream_ADBg = new ByteArrayOutputStream();
        // bitmap_ADBg must be non-null, i.e. adLoaded has fired. The bitmap travels to AdActivity
        // as PNG bytes in the intent.
        bitmap_ADBg.compress(Bitmap.CompressFormat.PNG, 100, stream_ADBg);
        byte[] byteArray_ADBg = stream_ADBg.toByteArray();
		Intent intent_ShowAd = new Intent(activity, AdActivity.class);
        intent_ShowAd.putExtra("bitmap_ADBg", byteArray_ADBg);
		intent_ShowAd.putExtra("appName", appName);
		intent_ShowAd.putExtra("packageName", packageName);
		intent_ShowAd.putExtra("URL_app", URL_app);
		// The reward goes as the raw catalogue string; AdActivity turns "" into 0 and parses
		// anything else.
		intent_ShowAd.putExtra("reward", reward);
		intent_ShowAd.putExtra("orientation", orientation);
		activity.startActivity(intent_ShowAd);
		activity.overridePendingTransition(0, 0);
    }

    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
