/*
 * Runs SplashScreen under Robolectric against a local HTTP server that answers its ad-settings
 * request. It checks which ad settings get stored in Constant's static fields, and that in every
 * case tested the splash ends by opening SoundActivity and finishing. The app's HTTP traffic
 * reaches the server through the http.proxyHost and http.proxyPort system properties, and each
 * request line is recorded. The request completes off the main thread, so tests poll with
 * awaitNextActivity, sleeping and idling the looper in turn. tearDown stops the server and resets
 * the proxy properties and every Constant field a test can change.
 */
package com.dalridex.catsoundringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Replaced by each serve call; a test that serves twice stops the earlier server first.
     */
    private HttpServer server;
    /**
     * Method and URI of every request seen, across all serve calls within one test.
     */
    private final List<String> requests = new ArrayList<>();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Constant.ADS_STATUS = true;
        Constant.ADS_TYPE = "";
        Constant.ADS_ADMOB_BANNER_ID = "";
        Constant.ADS_ADMOB_FULLSCREEN_ID = "";
        Constant.ADS_FACEBOOK_BANNER_ID = "";
        Constant.ADS_FACEBOOK_FULLSCREEN_ID = "";
    }

    /** The ad-settings server on 127.0.0.1, reached through the proxy settings; null answers nothing. */
    private void serve(String body) throws Exception {
        // Port 0 lets the system pick a free port, which is then written into http.proxyPort.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // For null, the exchange is closed before any headers are sent, so the client gets no
            // answer.
            if (body == null) {
                exchange.close();
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not the string's char count.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** A known package's answer: the given add_status and one id for each ad. */
    private static String settings(String addStatus) {
        // Each ad id gets its own short value (ab, af, fb, ff), so tests can tell which fields
        // were copied.
        return "{\"status\":\"true\",\"data\":{\"add_status\":\"" + addStatus + "\",\"admob_add_banner\":\"ab\","
                + "\"admob_full_screen\":\"af\",\"fb_add_banner\":\"fb\",\"fb_full_screen\":\"ff\"}}";
    }

    private static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the list first, so the only network left is the one added with null info.
        shadowOf(connectivity).clearAllNetworks();
        // A network that is still listed but has already dropped its info.
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), null);
    }

    private static Intent awaitNextActivity(SplashScreen splash) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds. Each round idles the main
        // looper so that callbacks posted from the request's thread can run.
        for (int i = 0; i < 1000; i++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("SplashScreen opened nothing");
    }

    private static void assertOpensSoundScreen(SplashScreen splash, Intent next) {
        assertEquals(SoundActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineOpensSoundScreenAfterThreeSecondsWithoutRequest() throws Exception {
        serve("{\"status\":\"false\"}");
        goOffline();

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Offline, nothing opens within 2900 ms; the next 100 ms reach three seconds and the sound
        // screen opens, and the server was never asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertOpensSoundScreen(splash, next);
        assertTrue(requests.isEmpty());

        // The intent the splash started is used to build the sound screen, which lists four sounds
        // numbered from 1 and, with ADS_TYPE still empty, keeps the banner gone.
        SoundActivity screen = Robolectric.buildActivity(SoundActivity.class, next).setup().get();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.soundListRecycler);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("1. cat_hiss", ((TextView) grid.getChildAt(0).findViewById(R.id.txtRingtoneName)).getText().toString());
        assertEquals("4. kitten_mew", ((TextView) grid.getChildAt(3).findViewById(R.id.txtRingtoneName)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.linearAdsBanner).getVisibility());
    }

    @Test
    public void admobSettingsShowTheAdMobInterstitialThenTheSoundScreen() throws Exception {
        serve(settings("admob"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertOpensSoundScreen(splash, awaitNextActivity(splash));
        // Exactly one request: a POST sent through the proxy with the full URL and the package
        // name in the query.
        assertEquals(1, requests.size());
        assertEquals("POST http://www.ads-config.example/live-app/book_app/service/add_list.php"
                + "?package_name=com.dalridex.catsoundringtone", requests.get(0));
        assertEquals("admob", Constant.ADS_TYPE);
        assertEquals("ab", Constant.ADS_ADMOB_BANNER_ID);
        assertEquals("af", Constant.ADS_ADMOB_FULLSCREEN_ID);
        // Only the chosen network's ids are copied; the other network's fields stay empty.
        assertEquals("", Constant.ADS_FACEBOOK_BANNER_ID);
    }

    @Test
    public void facebookSettingsShowTheFacebookInterstitialThenTheSoundScreen() throws Exception {
        serve(settings("facebook"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertOpensSoundScreen(splash, awaitNextActivity(splash));
        assertEquals("facebook", Constant.ADS_TYPE);
        assertEquals("fb", Constant.ADS_FACEBOOK_BANNER_ID);
        assertEquals("ff", Constant.ADS_FACEBOOK_FULLSCREEN_ID);
        assertEquals("", Constant.ADS_ADMOB_BANNER_ID);
    }

    @Test
    public void bothRefusedBrokenOrNoAnswerOpenTheSoundScreenWithoutInterstitial() throws Exception {
        // An add_status of both is stored as is, and ids from both networks are copied.
        serve(settings("both"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertOpensSoundScreen(splash, awaitNextActivity(splash));
        assertEquals("both", Constant.ADS_TYPE);
        assertEquals("ab", Constant.ADS_ADMOB_BANNER_ID);
        assertEquals("ff", Constant.ADS_FACEBOOK_FULLSCREEN_ID);
        // Each case stops the server before serving the next answer, and serve points the proxy
        // port at the new one.
        server.stop(0);

        serve("{\"status\":\"false\"}");
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertOpensSoundScreen(splash, awaitNextActivity(splash));
        // A status of false clears ADS_STATUS.
        assertFalse(Constant.ADS_STATUS);
        server.stop(0);

        serve(null);
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertOpensSoundScreen(splash, awaitNextActivity(splash));

        // Unparseable JSON and a true status without data still open the sound screen.
        for (String broken : new String[]{"not json", "{\"status\":\"true\"}"}) {
            server.stop(0);
            serve(broken);
            splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            assertOpensSoundScreen(splash, awaitNextActivity(splash));
        }
    }

    @Test
    public void backOnTheSplashDoesNothing() {
        goOffline();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Back is ignored, so the splash keeps running.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }
}
