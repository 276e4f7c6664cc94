/*
 * Drives SoundActivity under Robolectric and checks, through its views, fields and shadows, how
 * the sound grid plays and stops sounds, reacts to calls and to leaving the screen, adds the
 * chosen ad banner, sets a row's sound as ringtone, notification or alarm, shares it, and answers
 * the main menu and back. Each test gets a freshly set-up activity from setUp. It then taps rows
 * or calls selectItemOption and selectOptionMenu directly, and reads the results back through the
 * main looper, the shadow content resolver and the started intents. Snackbar texts are read after
 * idling the looper, and each snackbar is let time out before the next one.
 */
package com.dalridex.catsoundringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SoundActivityTest {

    /**
     * Kept alongside the activity so tests can drive lifecycle steps such as pause, resume and
     * destroy on the same instance.
     */
    private ActivityController<SoundActivity> controller;
    private SoundActivity activity;

    @Before
    public void setUp() {
        // Every data source reports 1000 ms of audio with no preparation delay, so a started sound
        // plays and then completes after one simulated second; playStopSwitchAndEnd relies on this
        // when it idles 1100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() runs create, start, post-create, resume and visible, so the grid's rows are laid
        // out before any test reads them.
        controller = Robolectric.buildActivity(SoundActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Drains a snackbar still on screen so it does not carry into the next test; ADS_TYPE is
        // static, so it is cleared to give the next test no chosen ad network.
        letSnackbarTimeOut();
        Constant.ADS_TYPE = "";
    }

    /**
     * Takes the laid-out child at that index, not the adapter position; the tests treat the two as
     * the same for the four rows they use.
     */
    private View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.soundListRecycler)).getChildAt(position);
    }

    private void tapPlay(int position) {
        // The main looper is run after the click so that posted work, such as redrawing rows, is
        // done before the asserts.
        row(position).findViewById(R.id.imaPlayPause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the drawable resource the row's image was created from, which tells R.drawable.play
     * apart from R.drawable.pause.
     */
    private int icon(int position) {
        ImageView image = (ImageView) row(position).findViewById(R.id.imaPlayPause);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /**
     * Only clicks the row's option view; tests then call selectItemOption themselves with the item
     * id and the same position.
     */
    private void openRowMenu(int position) {
        row(position).findViewById(R.id.rippleOptionItem).performClick();
    }

    /**
     * Idles 500 ms so that a queued snackbar gets shown, then looks up its text in the decor view;
     * returns null when no snackbar is showing.
     */
    private String snackbarText() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * The support library keeps its snackbar queue in a static and holds a snackbar that waits
     * behind another only weakly, so a garbage collection can drop it. Each one is let time out
     * before the next is shown.
     */
    private static void letSnackbarTimeOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void playStopSwitchAndEnd() {
        // Row 1 starts playing: its icon turns to pause while the other rows keep the play icon.
        tapPlay(1);
        assertTrue(activity.player.isPlaying());
        assertEquals(R.drawable.pause, icon(1));
        assertEquals(R.drawable.play, icon(0));

        // Tapping another row switches to it: the player plays again, playposition moves to 2, and
        // row 1 falls back to play.
        tapPlay(2);
        assertTrue(activity.player.isPlaying());
        assertEquals(2, activity.playposition);
        assertEquals(R.drawable.play, icon(1));
        assertEquals(R.drawable.pause, icon(2));

        // A second tap on the row that is playing stops it.
        tapPlay(2);
        assertFalse(activity.player.isPlaying());
        assertEquals(R.drawable.play, icon(2));

        // The stopped player is kept, so the test can check that tapping a new row releases it
        // (state END) rather than reusing it.
        MediaPlayer stopped = activity.player;
        tapPlay(0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
        // 1100 ms passes the one-second length set in setUp, so row 0's sound completes and every
        // row then shows play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(activity.player.isPlaying());
        for (int i = 0; i < 4; i++) {
            assertEquals(R.drawable.play, icon(i));
        }
    }

    @Test
    public void leavingTheScreenPausesAndRedrawsTheRow() {
        tapPlay(0);
        // Pausing the activity must stop the sound and, once the looper runs, redraw row 0 with
        // the play icon.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.player.isPlaying());
        assertEquals(R.drawable.play, icon(0));
    }

    @Test
    public void aCallPausesThePlayingSoundAndItsEndResumesIt() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A call that rings and ends while nothing plays must not start the player.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(activity.player.isPlaying());

        tapPlay(3);
        // Ringing pauses row 3's sound; going idle again resumes it and, after the looper runs,
        // restores the pause icon.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(activity.player.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.player.isPlaying());
        assertEquals(R.drawable.pause, icon(3));

        // A call that rings while the screen is open and ends after it is gone starts nothing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The player field is read after destroy, so the activity must still hold a player object
        // at that point.
        controller.pause().stop().destroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(activity.player.isPlaying());
    }

    @Test
    public void theBannerOfTheChosenNetworkIsAdded() {
        // Set before each build, since every network gets a newly built activity.
        Constant.ADS_TYPE = "admob";
        SoundActivity admob = Robolectric.buildActivity(SoundActivity.class).setup().get();
        ViewGroup banner = (ViewGroup) admob.findViewById(R.id.linearAdsBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // For this network only the type of the first child is checked; for the other, the banner
        // must also hold exactly one child.
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        Constant.ADS_TYPE = "facebook";
        SoundActivity facebook = Robolectric.buildActivity(SoundActivity.class).setup().get();
        banner = (ViewGroup) facebook.findViewById(R.id.linearAdsBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void setsTheRowAsRingtoneNotificationOrAlarm() {
        // All three permissions are granted, so each menu item completes at once instead of asking
        // first.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS);
        // Parallel arrays: index i pairs a menu item with the ringtone type it sets, the
        // MediaStore flag it raises and its snackbar text, and is applied to row i+1.
        int[] items = {R.id.action_defautRingtone, R.id.action_notif, R.id.action_alram};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        String[] messages = {"Rington ton set successfully", "Notification ton set successfully", "Alarm ton set successfully"};
        for (int i = 0; i < 3; i++) {
            openRowMenu(i + 1);
            activity.selectItemOption(items[i], i + 1);
            // The last insert belongs to this round, since each round adds one.
            List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
            ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
            ContentValues values = insert.getContentValues();
            assertEquals(Boolean.TRUE, values.getAsBoolean(flags[i]));
            assertTrue(values.getAsString(MediaStore.MediaColumns.DATA).endsWith(activity.soundList.get(i + 1).getName()));
            // The shadow resolver numbers inserted rows 1, 2, 3 in order, so the default for this
            // type must be EXTERNAL_CONTENT_URI plus "/" and the insert count, for example "/3" in
            // the third round.
            assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + inserts.size(),
                    String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(activity, types[i])));
            assertEquals(messages[i], snackbarText());
            letSnackbarTimeOut();
        }
    }

    @Test
    public void storagePermissionIsAskedAndTheGrantFinishesTheRowsAction() {
        // Only WRITE_SETTINGS is granted, so storage must be asked for first.
        grant(Manifest.permission.WRITE_SETTINGS);
        openRowMenu(2);
        activity.selectItemOption(R.id.action_notif, 2);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is the storage request; until it is answered, nothing is inserted.
        assertEquals(1, request.requestCode);
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The row's action is not selected again: delivering both grants must finish the pending
        // notification on row 2 by itself.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // Row 2's file name is stored as the TITLE.
        assertEquals("cat_purr.ogg", values.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals(Boolean.TRUE, values.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertEquals("Notification ton set successfully", snackbarText());
    }

    @Test
    public void withoutWriteSettingsItOpensTheSettingsAndRetriesOnReturn() {
        // Allowed in the system settings, as Robolectric starts it, though not granted at runtime.
        assertTrue(PermissionUtils.isWriteSettingPermissionGranted(activity));
        // As on a device after install: the write-settings op follows the WRITE_SETTINGS grant.
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_DEFAULT makes the settings check depend on the runtime grant, which is still
        // missing here.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openRowMenu(0);
        activity.selectItemOption(R.id.action_alram, 0);
        // Without write-settings, the activity opens the system page for this package instead of
        // inserting anything.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.dalridex.catsoundringtone", settings.getDataString());

        // Returning to the screen retries the pending alarm; it is still not allowed, so the
        // failure text shows and no alarm is set.
        controller.pause().resume();
        assertEquals("Please do setting try properly to set tone", snackbarText());
        letSnackbarTimeOut();
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));

        grant(Manifest.permission.WRITE_SETTINGS);
        // After the grant, the next return completes the same alarm, so the pending action
        // outlives the failed retry.
        controller.pause().resume();
        assertEquals("Alarm ton set successfully", snackbarText());
        assertTrue(String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM))
                .startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    /**
     * Expects the next started activity to be a chooser wrapping an audio/mp3 ACTION_SEND whose
     * stream is the provider URI of saved_sound/sound_temp.mp3. That file in external storage must
     * hold exactly the asset's bytes, so every share overwrites the same file name, whatever the
     * asset's extension.
     */
    private void assertSharesSavedSound(String asset) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/mp3", share.getType());
        assertEquals("content://com.dalridex.catsoundringtone/saved_sound/sound_temp.mp3",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        File saved = new File(Environment.getExternalStorageDirectory(), "saved_sound/sound_temp.mp3");
        try (InputStream in = activity.getAssets().open("sounds/" + asset)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void sharesTheRowsSoundAlsoAfterTheStorageGrant() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openRowMenu(2);
        activity.selectItemOption(R.id.action_share, 2);
        assertSharesSavedSound("cat_purr.ogg");

        // Denying storage makes the next share ask for it with request code 1.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openRowMenu(1);
        activity.selectItemOption(R.id.action_share, 1);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Cleared so that the next started activity the helper reads is the chooser from the
        // retried share.
        shadowOf(activity).clearNextStartedActivities();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Row 1's asset, which has a different extension, is still saved under the same temp name.
        assertSharesSavedSound("cat_meow.mp3");
    }

    @Test
    public void mainMenuStartsTheStoreAndShareIntentsWhenAnAppCanHandleThem() throws Exception {
        // While no app resolves the intents, each menu item starts nothing, and more-apps also
        // shows a snackbar.
        activity.selectOptionMenu(R.id.action_moreapp);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("There is no app availalbe for this task", snackbarText());
        activity.selectOptionMenu(R.id.action_shareapp);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.selectOptionMenu(R.id.action_rateus);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // A browser activity taking ACTION_VIEW on http and https is registered, which makes the
        // store links resolvable.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        packages.addActivityIfNotPresent(browser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        links.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, links);
        activity.selectOptionMenu(R.id.action_moreapp);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.selectOptionMenu(R.id.action_rateus);
        assertEquals("https://play.google.com/store/apps/details?id=com.dalridex.catsoundringtone",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Share-app needs a handler for plain-text ACTION_SEND; the shared text is the app's name
        // followed by its store link.
        Intent shareApp = new Intent(Intent.ACTION_SEND).setType("text/plain");
        packages.addResolveInfoForIntent(shareApp, new ResolveInfo());
        activity.selectOptionMenu(R.id.action_shareapp);
        assertEquals("Cat Sound Ringtone https://play.google.com/store/apps/details?id=com.dalridex.catsoundringtone",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Once a second store's package is installed, rate-us opens that store's details page
        // instead of the default one.
        PackageInfo samsungStore = new PackageInfo();
        samsungStore.packageName = "com.sec.android.app.samsungapps";
        samsungStore.applicationInfo = new ApplicationInfo();
        samsungStore.applicationInfo.packageName = samsungStore.packageName;
        packages.installPackage(samsungStore);
        activity.selectOptionMenu(R.id.action_rateus);
        assertEquals("http://apps.samsung.com/appquery/appDetail.as?appId=com.dalridex.catsoundringtone",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksAndExitStopsTheSoundAndCloses() {
        tapPlay(0);
        // Back only shows a confirmation; clicking its action finishes the activity and releases
        // the player that was playing.
        activity.onBackPressed();
        assertEquals("Are you sure want to exit from app?", snackbarText());
        assertFalse(activity.isFinishing());
        MediaPlayer player = activity.player;
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
