/*
 * Shows the splash layout and then moves on to SoundActivity by one of several routes. When
 * online, GetAdsDetails fetches ad settings for this package in the background and stores them in
 * Constant. It then shows an AdMob or Facebook interstitial before leaving. A failed request, a
 * parse error, a false status or any other ad type goes straight on. When offline, it waits three
 * seconds and then moves on. The back key is swallowed, so the splash can only end through one of
 * these routes.
 */
package com.dalridex.catsoundringtone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);

        ConnectionDetector cd = new ConnectionDetector(this);
        // The connection check picks the route: online runs the ad-config request, while offline
        // uses a fixed 3000 ms delay.
        if (cd.isConnectingToInternet()) {
            new GetAdsDetails().execute(getPackageName());
        } else {
            // The Handler posts to the main thread's looper. After 3000 ms it opens SoundActivity
            // and finishes the splash. This is the only route that also plays the slide
            // transition.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent i = new Intent(SplashScreen.this, SoundActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            }, 3000);
        }
    }

    /**
     * The downloaded text travels through the responseStr field rather than through the return
     * value, which is always null. onPostExecute reads that field on the UI thread after
     * doInBackground ends.
     */
    public class GetAdsDetails extends AsyncTask<String, String, String> {
        String responseStr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection httpcon = null;
            try {
                // The package name passed to execute becomes the package_name query parameter.
                URL url = new URL("http://www.ads-config.example/live-app/book_app/service/add_list.php?package_name=" + params[0]);
                httpcon = (HttpURLConnection) url.openConnection();
                httpcon.setRequestMethod("POST");
                httpcon.setRequestProperty("Content-Type", "application/json");
                httpcon.setUseCaches(false);
                httpcon.setDoInput(true);
                httpcon.setDoOutput(false);

                BufferedInputStream in;
                // A status of 400 or above reads the error stream, so an error body still lands in
                // responseStr and is later parsed as JSON.
                if (httpcon.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    in = new BufferedInputStream(httpcon.getErrorStream());
                } else {
                    in = new BufferedInputStream(httpcon.getInputStream());
                }

                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                StringBuffer response = new StringBuffer();
                String line;
                // Lines are joined with '\r' after each one. The JSON parser skips that
                // whitespace, so the break characters do not affect parsing.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                responseStr = response.toString();
                Log.d("Login data::::", responseStr);
            } catch (Exception ex) {
                // Any exception here leaves responseStr null, which onPostExecute treats as a
                // failed request.
                ex.printStackTrace();
            } finally {
                if (httpcon != null)
                    httpcon.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Request failed: continue to the main screen instead of staying on the splash
            if (responseStr == null) {
                Intent i = new Intent(SplashScreen.this, SoundActivity.class);
                startActivity(i);
                finish();
                return;
            }
            try {
                JSONObject obj = new JSONObject(responseStr);
                System.out.println("Response on post" + responseStr);
                // The status is read twice: as a string for the branch below and as a boolean for
                // Constant.ADS_STATUS.
                String status = obj.optString("status");
                Constant.ADS_STATUS = obj.optBoolean("status");
                if (status.equals("true")) {
                    // If data is absent, optJSONObject returns null, the next line throws, and the
                    // catch below opens SoundActivity.
                    JSONObject jsonObject = obj.optJSONObject("data");
                    Constant.ADS_TYPE = jsonObject.optString("add_status");
                    // add_status chooses which ids are copied into Constant; "both" copies the
                    // AdMob and the Facebook ids.
                    if (jsonObject.optString("add_status").equals("admob")) {
                        Constant.ADS_ADMOB_BANNER_ID = jsonObject.optString("admob_add_banner");
                        Constant.ADS_ADMOB_FULLSCREEN_ID = jsonObject.optString("admob_full_screen");
                    } else if (jsonObject.optString("add_status").equals("facebook")) {
                        Constant.ADS_FACEBOOK_BANNER_ID = jsonObject.optString("fb_add_banner");
                        Constant.ADS_FACEBOOK_FULLSCREEN_ID = jsonObject.optString("fb_full_screen");
                    } else if (jsonObject.optString("add_status").equals("both")) {
                        Constant.ADS_ADMOB_BANNER_ID = jsonObject.optString("admob_add_banner");
                        Constant.ADS_ADMOB_FULLSCREEN_ID = jsonObject.optString("admob_full_screen");
                        Constant.ADS_FACEBOOK_BANNER_ID = jsonObject.optString("fb_add_banner");
                        Constant.ADS_FACEBOOK_FULLSCREEN_ID = jsonObject.optString("fb_full_screen");
                    }
                    // Only "admob" and "facebook" show an interstitial here. "both" or any other
                    // value opens SoundActivity at once.
                    if (Constant.ADS_TYPE.equals("admob")) {
                        loadFullScreenAds();
                    } else if (Constant.ADS_TYPE.equals("facebook")) {
                        loadFBFullscreenAds();
                    } else {
                        Intent i = new Intent(SplashScreen.this, SoundActivity.class);
                        startActivity(i);
                        finish();
                    }

                } else {
                    Intent i = new Intent(SplashScreen.this, SoundActivity.class);
                    startActivity(i);
                    finish();
                }
            } catch (Exception e) {
                // JSON errors, and exceptions thrown by loadFullScreenAds, end here and still move
                // on to SoundActivity.
                e.printStackTrace();
                Intent i = new Intent(SplashScreen.this, SoundActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * Builds an AdMob interstitial with the stored full-screen id and shows it as soon as it
     * loads. SoundActivity opens only when the ad is closed or fails to load, so the splash stays
     * up until one of these callbacks runs.
     */
    void loadFullScreenAds() throws Exception {
        final InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Constant.ADS_ADMOB_FULLSCREEN_ID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent i = new Intent(SplashScreen.this, SoundActivity.class);
                startActivity(i);
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Intent i = new Intent(SplashScreen.this, SoundActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * The Facebook counterpart registers its listener before loadAd. It shows the ad on load and
     * moves to SoundActivity on dismissal or error; the other callbacks do nothing.
     */
    void loadFBFullscreenAds() {
        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, Constant.ADS_FACEBOOK_FULLSCREEN_ID);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Intent i = new Intent(SplashScreen.this, SoundActivity.class);
                startActivity(i);
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Intent i = new Intent(SplashScreen.this, SoundActivity.class);
                startActivity(i);
                finish();
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The empty body swallows the back key, so the user cannot leave the splash while the request
     * or ad is pending.
     */
    @Override
    public void onBackPressed() {
    }
}
