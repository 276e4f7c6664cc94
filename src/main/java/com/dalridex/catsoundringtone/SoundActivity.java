/*
 * Lists the audio assets in the "sounds" folder as a two-column grid, plays one at a time, and
 * lets a row be shared or copied to storage and made the default ringtone, notification or alarm
 * sound. soundList fixes what each adapter position means, and that position is used by
 * playposition, the row menus and saveSound. A single MediaPlayer field is released and replaced
 * on each play, and the adapter reads it with playposition to choose each row's icon. A row action
 * goes from selectItemOption through a storage-permission check into setDefaultRingtone,
 * setDefaultNotice, setDefaultAlarm or the share code. When the permission prompt or the
 * write-settings screen interrupts, optionposition, soundModel and selectedPosition let
 * onRequestPermissionsResult or onResume finish the action. The screen also pauses playback while
 * the phone rings and shows a banner from one of two ad libraries.
 */
package com.dalridex.catsoundringtone;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SoundActivity extends AppCompatActivity {

    /**
     * Replaced once in onCreate by getSounds. Each entry's index is the adapter position used by
     * the row menus, playposition and saveSound. If the asset listing throws, it stays the empty
     * list made here.
     */
    List<SoundModel> soundList = new ArrayList<>();

    RecyclerView soundListRecycler;
    SoundsAdapter soundsAdapter;

    /**
     * Created up front so that isPlaying and release are valid before any sound is chosen.
     * playSound swaps in a new instance for every sound, so listeners must read this field each
     * time and must not keep a copy.
     */
    MediaPlayer player = new MediaPlayer();

    /**
     * Anchor of the main popup menu and of every Snackbar shown through handleMessage and
     * onBackPressed.
     */
    ImageView rippleOption;
    /**
     * Last row action chosen: 0 ringtone, 1 notification, 2 alarm, 3 share. It is read again after
     * the permission dialog or the write-settings screen returns, to pick what to retry.
     */
    int optionposition = 0;
    /**
     * Set just before the write-settings screen opens. onResume retries the tone only while this
     * is true, and each setDefault method clears it on entry.
     */
    boolean isResumefromSetting = false;
    /**
     * True only between a ringing call that paused a playing sound and the next idle state, so an
     * idle state does not start a sound that was not playing.
     */
    boolean isCallState;

    /**
     * Both permissions are requested together, but onRequestPermissionsResult judges the grant by
     * the first entry alone.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The only request code that onRequestPermissionsResult handles itself; any other code goes to
     * the superclass.
     */
    final int REQUEST_STORAGE_PERMISSION = 1;
    final int REQUEST_WRITE_SETTIN = 2;

    /**
     * Null unless addBannerAds created it. onPause, onResume and onDestroy check for null before
     * passing the lifecycle on.
     */
    com.google.android.gms.ads.AdView mAdView;
    /**
     * Registered in onCreate and removed in onDestroy, so a call after the screen is gone reaches
     * nothing.
     */
    PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_activity);

        ConnectionDetector connectionDetector = new ConnectionDetector(SoundActivity.this);
        // Ads are added only when a connection is reported and Constant.ADS_STATUS is on.
        // Constant.ADS_TYPE picks the library, and any other value shows no banner. An error while
        // building a banner is printed and does not stop the screen.
        if (connectionDetector.isConnectingToInternet()&&Constant.ADS_STATUS) {
            if (Constant.ADS_TYPE.equals("admob")) {
                try {
                    addBannerAds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Constant.ADS_TYPE.equals("facebook")) {
                try {
                    addFBBannerAds();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        rippleOption = (ImageView) findViewById(R.id.rippleOption);
        // If listing the assets throws, soundList keeps its empty list and the grid shows no rows.
        try {
            soundList = getSounds();
        } catch (Exception e) {
            e.printStackTrace();
        }

        soundsAdapter = new SoundsAdapter();

        soundListRecycler = (RecyclerView) findViewById(R.id.soundListRecycler);

        // Two columns per grid row.
        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        soundListRecycler.setLayoutManager(manager);
        soundListRecycler.setHasFixedSize(true);
        soundListRecycler.setAdapter(soundsAdapter);
        soundListRecycler.setItemAnimator(new DefaultItemAnimator());


        rippleOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the main menu on each tap. The chosen id goes to selectOptionMenu, which
                // handles three ids and does nothing for any other.
                PopupMenu popup = new PopupMenu(SoundActivity.this, rippleOption);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.mainoption, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        selectOptionMenu(menuItem.getItemId());
                        return true;
                    }
                });

                popup.show();//showing popup menu

            }
        });

        // pause playback while the phone rings and resume it once the call state is idle again
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing pauses a sound only if one is playing, and records that in isCallState.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        isCallState = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE && player != null && isCallState) {
                    player.start();
                    soundsAdapter.notifyItemChanged(playposition);
                    isCallState = false;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // The service lookup can return null, so registration is skipped then. onDestroy
        // unregisters with the same guard.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    //get all sound file name from asset from sounds folder
    private List<SoundModel> getSounds() throws IOException {
        // Keeps only names ending in .mp3 or .ogg, in the order the asset manager lists them. Each
        // gets its own random background color, so the colors change on every launch.
        String[] names = getAssets().list("sounds");
        List<SoundModel> listSound = new ArrayList<SoundModel>();
        for (int i = 0; i < names.length; i++) {
            if (names[i].endsWith(".mp3") || names[i].endsWith(".ogg")) {
                int color = getRandomColor();
                listSound.add(new SoundModel(names[i], color));
            }
        }
        return listSound;
    }

    AdView adView;

    /**
     * Shows the container and adds one Facebook banner of height 50, but only while connected. If
     * the container already has a child, nothing is added, so a second call does not stack
     * banners. Offline, the container is hidden.
     */
    void addFBBannerAds() {
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.linearAdsBanner);
        ConnectionDetector connectionDetector = new ConnectionDetector(SoundActivity.this);
        if (connectionDetector.isConnectingToInternet()) {
            adContainer.setVisibility(View.VISIBLE);

            if (adContainer.getChildCount() > 0) {

            } else {

                // Kept in the adView field so that onDestroy can destroy it.
                adView = new AdView(this, Constant.ADS_FACEBOOK_BANNER_ID, AdSize.BANNER_HEIGHT_50);

                adContainer.addView(adView);
                adView.loadAd();
            }

        } else {
            adContainer.setVisibility(View.GONE);
        }

    }

    /**
     * AdMob version of the banner setup, with the same single-child rule and offline hiding as
     * addFBBannerAds.
     */
    void addBannerAds() {

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.linearAdsBanner);
        ConnectionDetector connectionDetector = new ConnectionDetector(SoundActivity.this);
        if (connectionDetector.isConnectingToInternet()) {
            adContainer.setVisibility(View.VISIBLE);

            if (adContainer.getChildCount() > 0) {

            } else {

                // SMART_BANNER sizes itself to the screen width. The view is added to the
                // container before loadAd is called.
                mAdView = new com.google.android.gms.ads.AdView(SoundActivity.this);
                mAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                mAdView.setAdUnitId(Constant.ADS_ADMOB_BANNER_ID);
                AdRequest adRequest = new AdRequest.Builder().build();
                adContainer.addView(mAdView);
                mAdView.loadAd(adRequest);
            }


        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the main-menu ids. Each action builds an ACTION_VIEW or ACTION_SEND intent and
     * starts it only when isAvailable finds an activity; otherwise it shows a styled Snackbar.
     */
    void selectOptionMenu(int id) {
        switch (id) {
            case R.id.action_moreapp: {

                //store url
                String url;
                // isSamsungApps picks which of two store links opens. Here the link is a fixed
                // developer page, while rate uses this package's own name.
                if (isSamsungApps()) {
                    url = "http://www.samsungapps.com/appquery/sellerProductList.as?sellerID=YOUR_SELLER_ID";
                } else {
                    url = "https://play.google.com/store/apps/developer?id=Example+Developer";
                }

                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (isAvailable(rateIntent)) {
                    startActivity(rateIntent);
                } else {
                    // Styled like handleMessage, but anchored on the grid instead of rippleOption.
                    Snackbar snackbar = Snackbar.make(soundListRecycler, "There is no app availalbe for this task", Snackbar.LENGTH_LONG);
                    // Changing message text color
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.WHITE);
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(SoundActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }

            }
            break;

            // Opens this package's own store page, picked by isSamsungApps the same way as the
            // more-apps link.
            case R.id.action_rateus: {
                String url;
                if (isSamsungApps()) {
                    url = "http://apps.samsung.com/appquery/appDetail.as?appId=" + getPackageName();
                } else {
                    url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                }

                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Checked like the other menu actions, as startActivity throws when no browser or
                // store can open the link.
                if (isAvailable(rateIntent)) {
                    startActivity(rateIntent);
                } else {
                    handleMessage("There is no app availalbe for this task");
                }
            }
            break;


            case R.id.action_shareapp: {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // Shares plain text: the app name followed by the store page of this package.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName());
                sharingIntent.setType("text/plain");

                if (isAvailable(sharingIntent)) {
                    startActivity(sharingIntent);
                } else {
                    Snackbar snackbar = Snackbar.make(soundListRecycler, "There is no app availalbe for this task", Snackbar.LENGTH_LONG);
                    // Changing message text color
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.WHITE);
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(SoundActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }

            }
            break;
        }
    }

    int selectedPosition;

    /**
     * Runs a row's menu action for the given adapter position. Each branch records optionposition
     * first, so a later permission result knows what to retry. On Android M and up it checks
     * storage permission before touching any file. Below M, permissions are granted at install, so
     * the action runs at once.
     */
    void selectItemOption(int id, int position) {

        // Kept for the share retry in onRequestPermissionsResult, which has only this position to
        // go on.
        selectedPosition = position;
        switch (id) {
            case R.id.action_alram: {
                optionposition = 2;
                //check permission for marshmallow and up
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(this)) {
                        setDefaultAlarm(soundList.get(position));
                    } else {

                        //request for permission
                        PermissionUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                } else {

                    setDefaultAlarm(soundList.get(position));

                }

            }
            break;

            case R.id.action_defautRingtone: {

                // Ringtone branch. The file is written only once storage permission is held.
                optionposition = 0;
                //check permission for marshmallow and up
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(this)) {
                        setDefaultRingtone(soundList.get(position));
                    } else {

                        //request for permission
                        PermissionUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                } else {

                    setDefaultRingtone(soundList.get(position));

                }
            }
            break;

            case R.id.action_notif: {
                optionposition = 1;
                //check permission for marshmallow and up
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(this)) {
                        setDefaultNotice(soundList.get(position));
                    } else {

                        //request for permission
                        PermissionUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                } else {

                    setDefaultNotice(soundList.get(position));

                }
            }
            break;

            case R.id.action_share: {
                optionposition = 3;
                //check permission for marshmallow and up
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.isStoragePermissionGranted(this)) {
                        // saveSound copies the asset to a file first. FileProvider then turns that
                        // file into a content URI whose authority is the package name, which must
                        // match a FileProvider the app declares.
                        Uri share_uri = FileProvider.getUriForFile(SoundActivity.this, getPackageName(), new File(saveSound(position)));
                        Intent sharing_intent = new Intent(Intent.ACTION_SEND);
                        sharing_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sharing_intent.putExtra(Intent.EXTRA_STREAM, share_uri);
                        sharing_intent.setType("audio/mp3");
                        startActivity(Intent.createChooser(sharing_intent, "Share via..."));

                    } else {
                        //request for permission
                        PermissionUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, PERMISSIONS_STORAGE);
                    }
                } else {
                    // Below M a plain file URI is shared instead of a content URI.
                    Uri share_uri = Uri.fromFile(new File(saveSound(position)));
                    Intent sharing_intent = new Intent(Intent.ACTION_SEND);
                    sharing_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sharing_intent.putExtra(Intent.EXTRA_STREAM, share_uri);
                    sharing_intent.setType("audio/mp3");
                    startActivity(Intent.createChooser(sharing_intent, "Share via..."));
                }
            }
            break;
        }
    }


    /**
     * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY. The callers
     * here start an intent only after this check, so startActivity has a target.
     */
    public boolean isAvailable(Intent intent) {
        final PackageManager mgr = getPackageManager();
        List<ResolveInfo> list =
                mgr.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Plays the named asset from its start and marks position as the playing row. Any failure is
     * only printed. If it happens before start, the old player is already released, and
     * playposition and the icons stay as they were.
     */
    public void playSound(String fileName, int position) {
        try {
            // A player that was stopped or paused is released too before it is replaced.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = new MediaPlayer();
            // openFd works only on assets stored uncompressed in the package. Offset and length
            // locate the sound inside the package file, and the descriptor may be closed as soon
            // as setDataSource returns.
            AssetFileDescriptor afd = getAssets().openFd("sounds/" + fileName);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.prepare();
            player.start();

            this.playposition = position;
            // All rows are redrawn, so the previous row's pause icon turns back to play.
            soundsAdapter.notifyDataSetChanged();

            // At completion isPlaying is false, so this redraw shows play on every row.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    soundsAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Row of the last sound that playSound started. It is 0 before anything plays, which is
     * harmless because the adapter also checks player.isPlaying.
     */
    int playposition;

    /**
     * Inner adapter that reads soundList, player and playposition straight from the activity. Rows
     * change only through the notify calls in playSound, the call listener, onPause and its own
     * stop handler.
     */
    class SoundsAdapter extends RecyclerView.Adapter<SoundHolder> {

        @Override
        public int getItemCount() {
            return soundList.size();
        }

        @Override
        public void onBindViewHolder(final SoundHolder holder, final int position) {

            // Shows the name without its extension. For "bell.ogg" at position 0, lastIndexOf
            // gives 4, so the label becomes "1. bell". getSounds keeps only names ending in .mp3
            // or .ogg, so a dot is always present.
            String modifyName = soundList.get(position).getName();

            if (modifyName != null && !modifyName.equals("")) {
                modifyName = modifyName.substring(0, modifyName.lastIndexOf("."));
            }

            holder.txtRingtoneName.setText((position + 1) + ". " + modifyName);

            // Shows the pause icon only on the row that is both playposition and playing now.
            if (player != null && player.isPlaying() && playposition == position) {
                holder.imaPlayPause.setImageResource(R.drawable.pause);
            } else {
                holder.imaPlayPause.setImageResource(R.drawable.play);
            }

            // The color is fixed per entry at load time, so a recycled view takes the entry's
            // color and not the previous row's.
            holder.itemView.setBackgroundColor(soundList.get(position).getColor());

            holder.imaPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the playing row stops it. Tapping any other row, or this row once it
                    // has stopped or finished, calls playSound, which replaces the player and
                    // starts from the beginning.
                    if (playposition == position && player != null && player.isPlaying()) {
                        player.stop();
                        notifyItemChanged(position);
                    } else {
                        playSound(soundList.get(position).getName(), position);

                    }
                }
            });

            holder.rippleOptionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        // soundModel is set here, before the menu opens, so that
                        // onRequestPermissionsResult and onResume retry the tone for this same
                        // row.
                        soundModel = soundList.get(position);

                        PopupMenu popup = new PopupMenu(SoundActivity.this, holder.rippleOptionItem);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.itemoption, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                selectItemOption(menuItem.getItemId(), position);
                                return true;
                            }
                        });

                        popup.show();//showing popup menu

                }
            });


        }

        @Override
        public SoundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_item, parent, false);
            return new SoundHolder(itemView);
        }
    }

    /**
     * Each channel is floor(random × 128), so it ranges from 0 to 127. For example, a random value
     * of 0.5 gives 64. Every channel stays in the lower half of its range, so backgrounds come out
     * as darker colors, fully opaque through Color.rgb.
     */
    public static int getRandomColor() {
        int r = (int) Math.floor(Math.random() * 128);
        int g = (int) Math.floor(Math.random() * 128);
        int b = (int) Math.floor(Math.random() * 128);

        return Color.rgb(r, g, b);
    }


    /**
     * Row chosen from the item menu. The retries after the permission prompt or the write-settings
     * screen read it.
     */
    SoundModel soundModel;

    //set default ringtone
    private void setDefaultRingtone(SoundModel model) {

        // Copies the asset into a Ringtones folder on external storage, then finds or creates its
        // media store row and sets it as the default ringtone. A file that already exists is
        // reused as it is and not copied again.
        isResumefromSetting = false;
        //copy file
        ContentValues values = new ContentValues();
        File toneDir;
        // Falls back to the app cache folder when external storage is not mounted. The copy and
        // media registration then use that path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            toneDir = new File(Environment.getExternalStorageDirectory(), "Ringtones");
        } else {
            toneDir = getCacheDir();
        }
        if (!toneDir.exists()) {
            // The mkdirs result is not checked. A folder that cannot be made shows up later as a
            // copy failure, which deletes the file and returns.
            toneDir.mkdirs();
        }

        // Named after the asset, so each sound has one file here and later calls find the earlier
        // copy.
        File toneFile = new File(toneDir, model.getName());
        if (toneFile.exists()) {
        } else {

            try {
                // A failure of createNewFile is only printed. The FileOutputStream below creates
                // the file on its own, and a failure there lands in the catch that returns.
                toneFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {

                InputStream in = getAssets().open("sounds/" + model.getName());

                OutputStream out = new FileOutputStream(toneFile);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end, which ends the loop. A 2500-byte asset is copied as
                // 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                in.close();
            } catch (Exception e) {
                // A partial copy is not kept, so the next try copies again.
                toneFile.delete();
                return;
            }

        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        boolean invalidFile = false;
        Uri newUri = null;

        String[] mediaColumns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_RINGTONE};
        // LIKE with % on both sides matches any row whose path contains this file's full path.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns, MediaStore.Audio.Media.DATA
                        + " like ?",
                new String[]{"%" + toneFile.getAbsolutePath() + "%"}, null);
        // Starts as invalid and turns valid only when a matching row has IS_RINGTONE "1". No
        // cursor, no matching row, or no flagged row all lead to inserting a new row below.
        invalidFile = true;
        if (cursor != null) {
            int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int pathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int ringtoneIndex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);

            // If several flagged rows match, the URI of the last one wins.
            while (cursor.moveToNext()) {
                String path = cursor.getString(pathIndex);
                if (cursor.getString(ringtoneIndex) != null && cursor.getString(ringtoneIndex).equals("1")) {
                    // getContentUriForPath picks the audio table from the path, and the row id is
                    // appended to it to form that row's URI.
                    newUri = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(path), cursor.getString(idIndex));
                    invalidFile = false;
                }
            }
            cursor.close();
        }
        if (!invalidFile) {

            // From M on, writing system settings needs the user to turn on write-settings access.
            // Without it, the settings screen for this package opens, and onResume retries once
            // the user returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
                    handleMessage("Rington ton set successfully");
                } else {
                    isResumefromSetting = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            }

        } else {

            // The new media row points at the copied file and is flagged as a ringtone, not music.
            // Its URI from insert becomes the default.
            values.put(MediaStore.MediaColumns.DATA, toneFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, model.getName());
            values.put(MediaStore.MediaColumns.SIZE, toneFile.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // Insert it into the database
            Uri insertedUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                            SoundActivity.this, RingtoneManager.TYPE_RINGTONE, insertedUri);
                    handleMessage("Rington ton set successfully");
                } else {
                    //Open Android settings App with adding permission for your application
                    isResumefromSetting = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(
                        SoundActivity.this, RingtoneManager.TYPE_RINGTONE, insertedUri);
                handleMessage("Rington ton set successfully");
            }
        }

    }

    //set default notification
    private void setDefaultNotice(SoundModel model) {
        // Same steps as setDefaultRingtone, but with a notifications folder, IS_NOTIFICATION and
        // TYPE_NOTIFICATION. Its media store lookup matches the path with = rather than LIKE.
        isResumefromSetting = false;
        ContentValues values = new ContentValues();
        File toneDir;
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            toneDir = new File(android.os.Environment.getExternalStorageDirectory(), "notifications");
        } else {
            toneDir = getCacheDir();
        }
        if (!toneDir.exists()) {
            toneDir.mkdirs();
        }

        File toneFile = new File(toneDir, model.getName());
        if (toneFile.exists()) {
        } else {

            try {
                toneFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {
                InputStream in = getAssets().open("sounds/" + model.getName());
                OutputStream out = new FileOutputStream(toneFile);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                in.close();
            } catch (Exception e) {
                // A partial copy is not kept, so the next try copies again.
                toneFile.delete();
                return;
            }

        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        boolean invalidFile = false;
        Uri newUri = null;

        String[] mediaColumns = {MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_NOTIFICATION};
        // Exact path match, so only a row for this very file is found.
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns,
                MediaStore.Audio.Media.DATA + " = ?",
                new String[]{toneFile.getAbsolutePath()}, null);

        // Valid only if a matching row has IS_NOTIFICATION "1"; otherwise a new row is inserted
        // below.
        invalidFile = true;
        if (cursor != null) {
            int idIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media._ID);
            int pathIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA);
            int notificationIndex = cursor.
                    getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION);

            while (cursor.moveToNext()) {
                String path = cursor.getString(pathIndex);
                if ((cursor.getString(notificationIndex) != null)
                        && (cursor.getString(notificationIndex).equals("1"))) {
                    newUri = Uri.withAppendedPath(
                            MediaStore.Audio.Media.getContentUriForPath(path),
                            cursor.getString(idIndex)
                    );
                    invalidFile = false;
                }

            }
            cursor.close();
        }

        if (!invalidFile) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(SoundActivity.this,
                            RingtoneManager.TYPE_NOTIFICATION, newUri
                    );
                    handleMessage("Notification ton set successfully");
                } else {
                    // Lets onResume retry with optionposition 1 and soundModel after the settings
                    // screen.
                    isResumefromSetting = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(SoundActivity.this,
                        RingtoneManager.TYPE_NOTIFICATION, newUri
                );
                handleMessage("Notification ton set successfully");
            }
        } else {

            // The new row is flagged as a notification sound, not music.
            values.put(MediaStore.MediaColumns.DATA, toneFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, model.getName());
            values.put(MediaStore.MediaColumns.SIZE, toneFile.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // Insert it into the database
            Uri insertedUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(SoundActivity.this,
                            RingtoneManager.TYPE_NOTIFICATION, insertedUri
                    );
                    handleMessage("Notification ton set successfully");

                } else {
                    //Open Android settings App with adding permission for your application
                    isResumefromSetting = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(SoundActivity.this,
                        RingtoneManager.TYPE_NOTIFICATION, insertedUri
                );
                handleMessage("Notification ton set successfully");
            }
        }

    }

    //set default alarm
    private void setDefaultAlarm(SoundModel model) {

        // Alarm form of the same flow, with an alarms folder, IS_ALARM and TYPE_ALARM, and the
        // exact path match used for notifications.
        isResumefromSetting = false;
        ContentValues values = new ContentValues();
        File toneDir;
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            toneDir = new File(android.os.Environment.getExternalStorageDirectory(), "alarms");
        } else {
            toneDir = getCacheDir();
        }
        if (!toneDir.exists()) {
            toneDir.mkdirs();
        }

        File toneFile = new File(toneDir, model.getName());
        if (toneFile.exists()) {
        } else {

            try {
                toneFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {
                InputStream in = getAssets().open("sounds/" + model.getName());
                OutputStream out = new FileOutputStream(toneFile);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                in.close();
            } catch (Exception e) {
                // A partial copy is not kept, so the next try copies again.
                toneFile.delete();
                return;
            }

        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        boolean invalidFile = false;
        Uri newUri = null;

        String[] mediaColumns = {MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_ALARM};
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns,
                MediaStore.Audio.Media.DATA + " = ?",
                new String[]{toneFile.getAbsolutePath()}, null);

        // Valid only if a matching row has IS_ALARM "1"; otherwise a new row is inserted below.
        invalidFile = true;
        if (cursor != null) {
            int idIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media._ID);
            int pathIndex = cursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA);
            int alarmIndex = cursor.
                    getColumnIndex(MediaStore.Audio.Media.IS_ALARM);

            while (cursor.moveToNext()) {
                String path = cursor.getString(pathIndex);
                if ((cursor.getString(alarmIndex) != null)
                        && (cursor.getString(alarmIndex).equals("1"))) {
                    newUri = Uri.withAppendedPath(
                            MediaStore.Audio.Media.getContentUriForPath(path),
                            cursor.getString(idIndex)
                    );
                    invalidFile = false;
                }

            }
            cursor.close();
        }

        if (!invalidFile) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                            SoundActivity.this,
                            RingtoneManager.TYPE_ALARM,
                            newUri
                    );
                    handleMessage("Alarm ton set successfully");
                } else {
                    // Lets onResume retry with optionposition 2 and soundModel after the settings
                    // screen.
                    isResumefromSetting = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(
                        SoundActivity.this,
                        RingtoneManager.TYPE_ALARM,
                        newUri
                );
                handleMessage("Alarm ton set successfully");
            }
        } else {

            values.put(MediaStore.MediaColumns.DATA, toneFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, model.getName());
            values.put(MediaStore.MediaColumns.SIZE, toneFile.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // The new row is flagged as an alarm sound, not music.
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            // Insert it into the database
            Uri insertedUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                            SoundActivity.this,
                            RingtoneManager.TYPE_ALARM,
                            insertedUri
                    );

                    handleMessage("Alarm ton set successfully");

                } else {
                    //Open Android settings App with adding permission for your application
                    isResumefromSetting = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(
                        SoundActivity.this,
                        RingtoneManager.TYPE_ALARM,
                        insertedUri
                );
                handleMessage("Alarm ton set successfully");
            }

        }

    }

    /**
     * Shows msg for a long duration in a Snackbar anchored on rippleOption, with a white
     * background and colorPrimary text. snackbar_text is the support library's id for the message
     * view.
     */
    void handleMessage(String msg) {
        Snackbar snackbar = Snackbar.make(rippleOption, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.WHITE);

        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(SoundActivity.this, R.color.colorPrimary));
        snackbar.show();
    }


    //save sounds to card
    private String saveSound(int position) {
        // Copies the asset at position to one fixed file, sound_temp.mp3, in a saved_sound folder
        // on external storage. Any earlier copy is deleted first, so each share overwrites the
        // last one. The path is worked out before the copy and returned after it.
        String root = Environment.getExternalStorageDirectory().toString();

        File myDir = new File(root + "/saved_sound");

        // mkdirs returns false when the folder already exists, and that case is ignored here.
        myDir.mkdirs();

        String fname = "sound_temp.mp3";
        File file = new File(myDir, fname);
        if (file.exists()) {
            file.delete();
        }
        String soundPath = file.getPath();
        try {
            InputStream in = getAssets().open("sounds/" + soundList.get(position).getName());

            OutputStream out = new FileOutputStream(file);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {

        }
        return soundPath;
    }

    @Override
    public void onBackPressed() {
        // Back alone does not close the screen, since super is not called. Only the Exit action of
        // this Snackbar stops a playing sound, releases the player and finishes.
        Snackbar snackbar = Snackbar.make(rippleOption, "Are you sure want to exit from app?", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.WHITE);

        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(SoundActivity.this, R.color.colorPrimary));
        snackbar.setAction("Exit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null && player.isPlaying()) {
                    player.stop();
                    player.release();
                }
                finish();
            }
        });

        snackbar.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // Only the first result, READ_EXTERNAL_STORAGE, is judged. An empty array means
                // the request was cancelled and counts as denied.
                boolean flagGranded = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (flagGranded) {
                    // optionposition picks the retry: 1 notification, 2 alarm, 0 ringtone, and any
                    // other value, which is 3 from the share item, shares.
                    if (optionposition == 1) {
                        setDefaultNotice(soundModel);
                    } else if (optionposition == 2) {
                        setDefaultAlarm(soundModel);
                    } else if (optionposition == 0) {
                        setDefaultRingtone(soundModel);
                    } else {
                        // Share uses the row position saved in selectedPosition, not
                        // soundModel.
                        Uri share_uri = FileProvider.getUriForFile(SoundActivity.this, getPackageName(), new File(saveSound(selectedPosition)));

                        Intent sharing_intent = new Intent(Intent.ACTION_SEND);
                        sharing_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sharing_intent.putExtra(Intent.EXTRA_STREAM, share_uri);
                        sharing_intent.setType("audio/mp3");
                        startActivity(Intent.createChooser(sharing_intent, "Share via..."));

                    }
                    System.out.println("Permission Granted......");
                } else {
                    System.out.println("Permission not Granted.........");
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onPause() {

        // Pauses the banner and the sound. onResume resumes only the banner, so the row shows play
        // until tapped, which restarts the sound from the beginning.
        if (mAdView != null) {
            mAdView.pause();
        }

        try {
            if (player != null && player.isPlaying()) {
                player.pause();
                soundsAdapter.notifyItemChanged(playposition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // Retry after the write-settings screen: the tone is set again only if access is now on.
        // Otherwise a message shows and the flag stays true, so each later resume checks again.
        if (isResumefromSetting) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                Log.d("setting", "Resume Can Write Settings: " + settingsCanWrite);
                if (settingsCanWrite) {
                    if (optionposition == 1) {
                        setDefaultNotice(soundModel);
                    } else if (optionposition == 2) {
                        setDefaultAlarm(soundModel);
                    } else if (optionposition == 0) {
                        setDefaultRingtone(soundModel);
                    }
                } else {
                    handleMessage("Please do setting try properly to set tone");
                }
            }
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Destroys both ad views when present, unregisters the call listener with LISTEN_NONE, and
        // releases the player last.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    boolean isSamsungApps() {
        // Scans every installed application for one store package name, ignoring case, and returns
        // true at the first match. GET_META_DATA is passed, but only the package name is read.
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase("com.sec.android.app.samsungapps")) {
                return true;
            }
        }
        return false;
    }
}
