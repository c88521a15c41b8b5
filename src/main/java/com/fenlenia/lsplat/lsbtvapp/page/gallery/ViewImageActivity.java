/*
 * Shows one image in a full-screen viewer and lets the user save it. The start method passes the
 * URL, title, device id and channel as intent extras, and an empty URL closes the activity at
 * once. Glide loads the image into the ImageView and sets the shared isShowIng flag. The download
 * button posts a task through AppCoreIml that writes the displayed bitmap as a JPEG into the
 * download directory and inserts a record through DBAction. If that is not possible, the task
 * enqueues a DownloadManager job for the URL and stores the same kind of record under the download
 * id through AppCoreIml.putData.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.db.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class ViewImageActivity extends HsBaseActivity {
    private static final String IMAGE_URL_KEY = "img_uk";
    private static final String TITLE_KEY = "tit_k";
    private static final String DEVICE_ID_KEY = "did_k";
    private static final String DEVICE_CHANNEL_KEY = "d_ch_k";
    /**
     * Stores the four values under the short extra keys that onCreate reads back; the device id
     * and channel end up in the record of every saved image.
     */
    public static void start(Context context, String imgUrl, String title, String did, String deviceChannel) {
        Intent intent = new Intent(context, ViewImageActivity.class);
        intent.putExtra(IMAGE_URL_KEY, imgUrl);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(DEVICE_ID_KEY, did);
        intent.putExtra(DEVICE_CHANNEL_KEY, deviceChannel);
        context.startActivity(intent);
    }

    /**
     * Starts as "" so that, when the URL extra is absent, the isEmpty check in onCreate finishes
     * the activity instead of loading nothing.
     */
    private String url = "";
    private String title;
    private String deviceId;
    private String channel;
    private ImageView imageView;
    /**
     * Set to true only when Glide reports a ready resource and to false on a failed load; the save
     * task reads it to decide whether the on-screen drawable can be written out.
     */
    private boolean isShowIng = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.black), getColorIntByRes(R.color.black));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        getBaseRootView().setBackgroundResource(R.color.black);

        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));

        imageView = findViewById(R.id.img_view);

        View downloadView = findViewById(R.id.download);

        downloadView.setOnClickListener(v -> {
            // The loading indicator shown here is dismissed at the end of the posted task, on both
            // the saved-bitmap path and the fallback path.
            showLoading();
            AppCoreIml.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    boolean saveCache = false;
                    try {
                        // The on-screen bitmap is saved only after a successful load; any
                        // exception, including a ClassCastException when the drawable is not a
                        // BitmapDrawable, leaves saveCache false.
                        if (isShowIng) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                            if (bitmapDrawable != null) {
                                Bitmap bitmap = bitmapDrawable.getBitmap();
                                if (bitmap != null) {
                                    // The same millisecond value names the file and fills the
                                    // record's time field, so a clock reading of 123456 gives the
                                    // file 123456.jpeg and the time "123456".
                                    long curTime = System.currentTimeMillis();
                                    String path = FileManager.getDownloadDir();
                                    File file = new File(path, curTime + ".jpeg");
                                    FileOutputStream fos = new FileOutputStream(file);
                                    // Quality 100 is the highest JPEG quality, so the saved copy
                                    // loses as little detail as the format allows.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                    JSONObject object = new JSONObject();
                                    object.put("path", path);
                                    object.put("fname", file.getName());
                                    object.put("name", title);
                                    object.put("type", 1);
                                    object.put("playMode", String.valueOf(512));
                                    object.put("device_id", deviceId);
                                    object.put("device_channel", channel);
                                    object.put("time", String.valueOf(curTime));
                                    // The file already exists at this point, so the record goes
                                    // straight into the database; the fallback path only stores it
                                    // keyed by the download id.
                                    DBAction.getInstance().insertDeviceMedia(object.toString());
                                    showMessage(R.string.finish);
                                    saveCache = true;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    // Fall back to downloading from the URL when the shown bitmap could not be saved
                    if (!saveCache) {
                        toDownload(url, FileManager.getDownloadDir(), title);
                    }
                    dismissLoading();
                }
            }, 1);
        });

        Intent intent = getIntent();
        // Without the extra, url keeps its "" default.
        if (intent.hasExtra(IMAGE_URL_KEY)) {
            url = intent.getStringExtra(IMAGE_URL_KEY);
        }
        title = intent.getStringExtra(TITLE_KEY);

        // The channel is read only together with the device id; start always puts both extras, so
        // both are present when the activity is opened through start.
        if (intent.hasExtra(DEVICE_ID_KEY)) {
            deviceId = intent.getStringExtra(DEVICE_ID_KEY);
            channel = intent.getStringExtra(DEVICE_CHANNEL_KEY);
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        getCustomTitleView().setTitleContent(title);
        // The download button appears only for URLs beginning with "http", which also covers
        // "https"; any other URL hides it.
        if (url.startsWith("http")) {
            downloadView.setVisibility(View.VISIBLE);
        } else {
            downloadView.setVisibility(View.GONE);
        }
        // Both callbacks return false, so Glide still delivers the drawable to imageView or
        // applies its own failure handling.
        Glide.with(this).load(url).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                isShowIng = false;
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                isShowIng = true;
                return false;
            }
        }).into(imageView);
    }


    /**
     * Names the destination file after the current millisecond and enqueues it. It then stores the
     * JSON record under the download id as a string. A failure while building the record is
     * swallowed after the download has already been enqueued, so the file can arrive with no
     * stored record.
     */
    private void toDownload(String url, String path, String name) {
        long curTime = System.currentTimeMillis();
        File file = new File(path, curTime + ".jpeg");
        long id = startDownload(url, Uri.fromFile(file), name);
        try {
            JSONObject object = new JSONObject();
            object.put("path", path);
            object.put("fname", file.getName());
            object.put("name", name);
            object.put("type", 1);
            object.put("playMode", String.valueOf(512));
            object.put("device_id", deviceId);
            object.put("device_channel", channel);
            object.put("time", String.valueOf(curTime));
            AppCoreIml.putData(String.valueOf(id), object.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * The download may use mobile or Wi-Fi networks but not roaming, shows a system notification
     * titled with the given name, and writes to the given file URI; the id returned by enqueue
     * keys the stored record.
     */
    private long startDownload(String url, Uri uri, String name) {
        KLog.d("debug downloadView to download url = %s", url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(name);
        request.setAllowedOverRoaming(false);
        request.setDestinationUri(uri);
        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }
}
