/*
 * Lists and deletes gallery media records kept in DBManager, publishing the current record list on
 * galleryRecordLiveData. Each operation posts a Runnable through AppCoreIml and reports with
 * postValue. Deletion accepts either one JSON object with path, file_name and playMode, or a JSON
 * array of such entries as strings. For an object it removes the media file and, for names ending
 * in "264", its jpeg thumbnail and mp4 copy. It then deletes the database row and republishes the
 * full list from the database.
 */
package com.fenlenia.lsplat.live.gallery;

import android.text.TextUtils;
import android.util.Log;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.work.db.DBManager;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryViewModel extends BaseViewModel {

    /**
     * Overrides needTurnOnBroadcastReceiverIml to return false for this LiveData.
     */
    private BaseLiveData<List<ImageInfo>> galleryRecordLiveData = new BaseLiveData<List<ImageInfo>>() {
        @Override
        public boolean needTurnOnBroadcastReceiverIml() {
            return false;
        }
    };

    public BaseLiveData<List<ImageInfo>> getGalleryRecordLiveData() {
        return galleryRecordLiveData;
    }

    public void getGalleryRecordList() {

        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<ImageInfo> list = DBManager.getInstance().queryDeviceMedia();
                galleryRecordLiveData.postValue(list);
                Log.e("getGalleryRecordList11", "run: " + list.toString());
            }
        }, 1);

    }

    public void deleteGalleryRecord(final String jsonParams) {

        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // Null or empty input posts null, which observers receive as the list value.
                if (TextUtils.isEmpty(jsonParams)){
                    galleryRecordLiveData.postValue(null);
                    return;
                }

                // Each array element is read as a string and passed to deleteGalleryRecord, which
                // posts its own task per element. Execution then falls through to the object parse
                // below, which throws for array text and is only logged. The array task itself
                // therefore posts nothing; the per-element tasks post the refreshed lists.
                if (jsonParams.startsWith("[")) {
                    JSONArray array = null;
                    try {
                        array = new JSONArray(jsonParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (array == null) {
                        galleryRecordLiveData.postValue(null);
                        return;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            String deleteJson = array.getString(i);
                            deleteGalleryRecord(deleteJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(jsonParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    String path = jsonObject.optString("path");
                    String fileName = jsonObject.optString("file_name");
                    // optInt yields 0 when playMode is absent, which lands in the default branch
                    // below.
                    int playMode = jsonObject.optInt("playMode");
                    // If either path or file_name is missing, nothing is deleted and nothing is
                    // posted.
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName)) {
                        File targetFile = new File(path, fileName);
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        // For file_name "clip.h264" the thumbnail "clip.jpeg" is removed from
                        // getMediaVideoImg and "clip.mp4" from the directory chosen below. replace
                        // swaps every "h264" in the name. These deletes do not check existence;
                        // File.delete just returns false.
                        if (fileName.endsWith("264")) {
                            File img = new File(FileManager.getMediaVideoImg(), fileName.replace("h264", "jpeg"));
                            img.delete();

                            // pick the converted video directory by play mode
                            String videoDir;
                            // 2 and 258 map to directory index 2, 4 and 260 to index 3, and every
                            // other value to index 1, for example 260 gives getMediaVideoDir(3).
                            switch (playMode) {
                                case 2:
                                case 258:
                                    videoDir = FileManager.getMediaVideoDir(2);
                                    break;
                                case 4:
                                case 260:
                                    videoDir = FileManager.getMediaVideoDir(3);
                                    break;
                                case 1:
                                case 8:
                                case 257:
                                default:
                                    videoDir = FileManager.getMediaVideoDir(1);
                                    break;
                            }
                            File video = new File(videoDir, fileName.replace("h264", "mp4"));
                            video.delete();

                        }
                        // The database row is removed whether or not the file existed, then the
                        // whole list is re-queried so observers see the post-delete state.
                        DBManager.getInstance().deleteDeviceMedia(path, fileName);
                        List<ImageInfo> iml = DBManager.getInstance().queryDeviceMedia();
                        galleryRecordLiveData.postValue(iml);
                    }

                }

            }
        }, 1);

    }

}
