package com.fenlenia.lsplat.lsbtvapp.page.gallery;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.common.apptools.SizeUtil;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.fenlenia.lsplat.live.device.CloudVideoViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.File;

import org.json.JSONObject;

public class ViewVideoActivity extends HsBaseActivity {

    private static final String FILE_NAME_KEY = "file_n_k";

    private static final String DEVICE_IOT_ID_KEY = "iotid_k";

    private static final String DEVICE_ID_KEY = "did_k";

    private static final String DEVICE_CHANNEL_KEY = "d_ch_k";

    private static final String URL_KEY = "url_k";

    private static final String TITLE_KEY = "tit_k";

    /**
     * Passes no device id, so both download buttons are hidden for videos opened this way.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, ViewVideoActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }

    /**
     * Adds a device id and channel; a non-empty device id shows the download buttons, and both
     * values go into the download record.
     */
    public static void start(Context context, String url, String title, String did, String channel) {
        Intent intent = new Intent(context, ViewVideoActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(DEVICE_ID_KEY, did);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        context.startActivity(intent);
    }

    /**
     * Also passes an iot id and file name; when both are non-empty, a download click asks the view
     * model for a URL instead of downloading url directly.
     */
    public static void start(Context context, String url, String title, String did, String channel, String iotId, String fileName) {
        Intent intent = new Intent(context, ViewVideoActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(DEVICE_ID_KEY, did);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);

        intent.putExtra(DEVICE_IOT_ID_KEY, iotId);
        intent.putExtra(FILE_NAME_KEY, fileName);

        context.startActivity(intent);
    }

    private TextureView playerView;
    private SimpleExoPlayer exoPlayer;
    private PlayerControlView playerControlView;
    private View toPlayView;
    private View portraitMenuView;
    private View landscapeMenuView;
    private String url;
    private String deviceId;
    private String channel;
    private String title;
    private String iotId;
    private String fileName;
    private boolean isPortrait = true;
    /**
     * Stays false until the first onPause, so the onResume that follows onCreate does not repeat
     * the setup initExoPlayer already did.
     */
    private boolean isOnPause = false;
    /**
     * Holds playWhenReady as it was just before onPause paused the player, so onResume can restore
     * it.
     */
    private boolean isPlayingOnPause = false;

    private CloudVideoViewModel cloudVideoViewModel;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.black), getColorIntByRes(R.color.black));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_view_video);
        getBaseRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));
        portraitMenuView = findViewById(R.id.portrait_menu);
        landscapeMenuView = findViewById(R.id.landscape_menu);
        toPlayView = findViewById(R.id.to_play);
        playerView = findViewById(R.id.play_view);
        playerControlView = findViewById(R.id.play_ctrl_view);
        // The play overlay starts visible because the player is built with playWhenReady false;
        // the isPlaying listener hides it during playback.
        toPlayView.setVisibility(View.VISIBLE);
        toPlayView.setOnClickListener(view -> {
            if (exoPlayer != null) {
                exoPlayer.play();
            }
        });

        View downloadView = findViewById(R.id.download);
        View downloadFullView = findViewById(R.id.download_full);
        // Both download buttons share this listener. In the cloud case the loading indicator stays
        // up until the LiveData observer in onCreate receives the URL; otherwise url is downloaded
        // directly.
        View.OnClickListener listener = view -> {
            if (!TextUtils.isEmpty(iotId) && !TextUtils.isEmpty(fileName)) {
                showLoading();
                cloudVideoViewModel.getIotCloudVideoDownloadUrl(iotId, fileName);
                return;
            }
            toDownload(url, FileManager.getDownloadDir(), title, System.currentTimeMillis());
        };
        downloadView.setOnClickListener(listener);
        downloadFullView.setOnClickListener(listener);

        // The full-screen button forces landscape and the two back buttons force portrait; menus
        // and player height are then adjusted in onConfigurationChanged.
        findViewById(R.id.full_screen).setOnClickListener(view -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        findViewById(R.id.view_media_back).setOnClickListener(view -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        findViewById(R.id.view_media_small).setOnClickListener(view -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        Intent intent = getIntent();
        url = intent.getStringExtra(URL_KEY);
        title = intent.getStringExtra(TITLE_KEY);
        // The channel is read only when the device id extra is present.
        if (intent.hasExtra(DEVICE_ID_KEY)) {
            deviceId = intent.getStringExtra(DEVICE_ID_KEY);
            channel = intent.getStringExtra(DEVICE_CHANNEL_KEY);
        }

        // The file name is read only together with the iot id; both must be non-empty to use the
        // cloud download path.
        if (intent.hasExtra(DEVICE_IOT_ID_KEY)) {
            iotId = intent.getStringExtra(DEVICE_IOT_ID_KEY);
            fileName = intent.getStringExtra(FILE_NAME_KEY);
        }

        // TextUtils.isEmpty treats both a missing (null) and an empty device id as absent.
        if (TextUtils.isEmpty(deviceId)) {
            downloadView.setVisibility(View.GONE);
            downloadFullView.setVisibility(View.GONE);
        }
        getCustomTitleView().setTitleContent(title);
        // This must run after url is read from the intent and playerControlView is found, because
        // initExoPlayer uses both.
        initExoPlayer();
        // Orientation tracking starts here, stops in onPause and restarts in onResume.
        ScreenOrientationUtil.getInstance().start(this);
        // The click listener reads this field only when a click arrives, which happens after
        // onCreate has assigned it.
        cloudVideoViewModel = ViewModelProviders.of(this).get(CloudVideoViewModel.class);
        // The observer is registered only for the cloud case; each URL it receives dismisses the
        // loading indicator and starts a download.
        if (!TextUtils.isEmpty(iotId) && !TextUtils.isEmpty(fileName)) {
            cloudVideoViewModel.getIotCloudVideoDownloadUrlLiveData().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String url) {
                    dismissLoading();
                    toDownload(url, FileManager.getDownloadDir(), title, System.currentTimeMillis());
                }
            });
        }
    }

    /**
     * Names the file after the current millisecond with an .mp4 extension and records type 2 for a
     * video. The JSON record is stored under the download id, and a failure while building it is
     * swallowed after the download has been enqueued.
     */
    private void toDownload(String url, String path, String name, long time) {
        long curTime = System.currentTimeMillis();
        File file = new File(path, curTime + ".mp4");
        long id = startDownload(url, Uri.fromFile(file), name);
        try {
            JSONObject object = new JSONObject();
            object.put("path", path);
            object.put("fname", file.getName());
            object.put("name", name);
            object.put("type", 2);
            object.put("playMode", String.valueOf(512));
            object.put("time", String.valueOf(curTime));
            // Replaces a null device id with "" in the field itself, so the record and any later
            // download both see "".
            if (deviceId == null) {
                deviceId = "";
            }
            object.put("device_id", deviceId);
            object.put("device_channel", channel);
            AppCoreIml.putData(String.valueOf(id), object.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * The download may use mobile or Wi-Fi networks but not roaming, shows a notification titled
     * with the given name, and writes to the given file URI.
     */
    private long startDownload(String url, Uri uri, String name) {
        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(name);
        request.setAllowedOverRoaming(false);
        request.setDestinationUri(uri);
        return downloadManager.enqueue(request);
    }

    /**
     * Builds the player only once; later calls from onResume reuse it. Each call reattaches the
     * TextureView, replaces the media item with url and prepares again. Passing true to
     * setMediaItem resets the position, so playback resumes from the default start position.
     */
    private void initExoPlayer() {
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(this).build();
            // REPEAT_MODE_ONE loops the single item, so playback never reaches an ended state.
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            exoPlayer.setPlayWhenReady(false);
            playerControlView.setPlayer(exoPlayer);
            // An Integer.MAX_VALUE timeout keeps the control view from hiding itself in practice.
            playerControlView.setShowTimeoutMs(Integer.MAX_VALUE);
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // The play overlay is shown whenever the player is not actually playing, for
                    // example while paused or buffering.
                    int visibility = isPlaying ? View.GONE : View.VISIBLE;
                    toPlayView.setVisibility(visibility);
                }
            });
        }
        // The surface is cleared before the same TextureView is set again on each call.
        exoPlayer.clearVideoSurface();
        exoPlayer.setVideoTextureView(playerView);
        exoPlayer.clearMediaItems();
        MediaItem mediaItem = MediaItem.fromUri(url);
        exoPlayer.setMediaItem(mediaItem, true);
        exoPlayer.prepare();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In portrait the title, status bar and portrait menu come back and the player height is
        // fixed at 250 dp, converted to pixels for this screen.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            animationDismissView(landscapeMenuView);
            showSystemUI();
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationShowView(portraitMenuView);
            if (playerView != null && playerView.getLayoutParams() != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
                marginLayoutParams.height = SizeUtil.dp2px(250f, this);
                playerView.setLayoutParams(marginLayoutParams);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            hideSystemUI();
            animationDismissView(portraitMenuView);
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());
            animationShowView(landscapeMenuView);
            if (playerView != null && playerView.getLayoutParams() != null) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The shorter display side is the screen height in landscape; for example, a 1080
                // × 2340 display gives a player 1080 px tall.
                int height = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
                marginLayoutParams.height = height;
                playerView.setLayoutParams(marginLayoutParams);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a real pause, because onCreate has already done this setup for the first
        // resume.
        if (isOnPause) {
            initExoPlayer();
            exoPlayer.setPlayWhenReady(isPlayingOnPause);
            ScreenOrientationUtil.getInstance().start(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
        if (exoPlayer != null) {
            // Read before pause(), because pause() sets playWhenReady to false.
            isPlayingOnPause = exoPlayer.getPlayWhenReady();
            exoPlayer.pause();
        }
        ScreenOrientationUtil.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            // The player is stopped and released but the field keeps its reference; nothing in
            // this activity uses it after onDestroy.
            exoPlayer.stop();
            exoPlayer.release();
        }
    }
}
