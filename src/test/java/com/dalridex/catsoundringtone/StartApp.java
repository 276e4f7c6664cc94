package com.dalridex.catsoundringtone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start, not a test (surefire's default includes skip it): Robolectric is the device. It
 * launches the manifest's launcher, runs the main looper as the device would until the app starts
 * its next activity, launches that one and prints what the screen shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The device's media service: every sound reports one second of audio.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("Started " + splash.getLocalClassName());
        Intent next;
        // No time limit: loops until the splash starts its next activity. The sleep gives the
        // ad-settings request real time; idleFor moves the clock on for the splash's delay.
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        SoundActivity screen = Robolectric.buildActivity(SoundActivity.class, next).setup().get();
        System.out.println("Opened " + screen.getLocalClassName() + ": " + screen.getTitle());
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.soundListRecycler);
        // Only rows laid out on screen are printed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.txtRingtoneName)).getText());
        }
        View banner = screen.findViewById(R.id.linearAdsBanner);
        // A shown banner is the ad view added as its first child.
        System.out.println(banner.getVisibility() == View.VISIBLE
                ? "Banner: " + ((android.view.ViewGroup) banner).getChildAt(0).getClass().getName()
                : "Banner: none");
    }
}
