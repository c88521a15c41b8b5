/*
 * Loads the local media gallery from DBManager for the UI: counts and paged lists of images (media
 * tag 1) and videos (tag 2), plus deletion of entries and their files. All database work runs in
 * runnables handed to AppCoreIml.post, and results come back through postValue on four LiveData
 * objects with broadcast listening switched off. currentImageSize and currentVideoSize are the
 * paging offsets shared by the list queries and reset by setDefCurrentMediaSize. A refresh is
 * therefore a reset followed by a query, and loading more is just a further query.
 */
package com.fenlenia.lsplat.live;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.db.DBManager;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryViewModel extends BaseViewModel{

    /**
     * Number of entries already loaded. It is the offset of the next page query and also decides
     * whether that query appends or starts over.
     */
    private int currentImageSize = 0 ;
    private int currentVideoSize = 0 ;

    private BaseLiveData<Integer> imageSizeLiveData ;
    private BaseLiveData<Integer> videoSizeLiveData ;

    private BaseLiveData<List<ImageInfo>> imageListLiveData ;
    private BaseLiveData<List<ImageInfo>> videoListLiveData ;

    public GalleryViewModel(){
        // Returning false from needTurnOnBroadcastReceiverIml stops these from registering the
        // local broadcast receiver in onActive; only this class feeds them.
        imageSizeLiveData = new BaseLiveData<Integer>(){
            @Override
            public boolean needTurnOnBroadcastReceiverIml() {
                return false ;
            }
        } ;
        videoSizeLiveData = new BaseLiveData<Integer>(){
            @Override
            public boolean needTurnOnBroadcastReceiverIml() {
                return false ;
            }
        } ;
        imageListLiveData = new BaseLiveData<List<ImageInfo>>(){
            @Override
            public boolean needTurnOnBroadcastReceiverIml() {
                return false ;
            }
        } ;
        videoListLiveData = new BaseLiveData<List<ImageInfo>>(){
            @Override
            public boolean needTurnOnBroadcastReceiverIml() {
                return false ;
            }
        } ;
    }

    public LiveData<Integer> getImageSizeLiveData() {
        return imageSizeLiveData;
    }

    public LiveData<Integer> getVideoSizeLiveData() {
        return videoSizeLiveData;
    }

    public LiveData<List<ImageInfo>> getImageListLiveData() {
        return imageListLiveData;
    }

    public LiveData<List<ImageInfo>> getVideoListLiveData() {
        return videoListLiveData;
    }

    public void queryImageSize(){
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int size = DBManager.getInstance().queryDeviceMediaImageSize() ;
                imageSizeLiveData.postValue(size);
            }
        }, 1);
    }

    public void queryVideoSize(){
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int size = DBManager.getInstance().queryDeviceMediaVideoSize() ;
                videoSizeLiveData.postValue(size);
            }
        }, 1);
    }

    /**
     * Resets both offsets, so the next list query starts at offset 0 and builds a new list instead
     * of appending to the old one.
     */
    public void setDefCurrentMediaSize(){
        currentImageSize = 0 ;
        currentVideoSize = 0 ;
    }

    public void queryImageList(int maxPageSize){
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A new list is posted each time rather than mutating the current value, so
                // observers always receive a new object.
                List<ImageInfo> list = new ArrayList<>();
                // Earlier items are kept only when the offset is above zero. Example: a first call
                // with maxPageSize 20 gets rows 0 to 19 and the offset becomes 20; the next call
                // copies those 20 and appends the rows from offset 20.
                if (imageListLiveData.getValue() != null && currentImageSize > 0){
                    list.addAll(imageListLiveData.getValue()) ;
                }
                // media tag 1 = image
                List<ImageInfo> images = DBManager.getInstance()
                        .queryDeviceMedia(1 ,currentImageSize,maxPageSize);
                // A null result leaves the offset unchanged and still posts the copied list, so
                // observers get a value even then.
                if (images != null){
                    currentImageSize += images.size() ;
                    list.addAll(images) ;
                }
                imageListLiveData.postValue(list);
            }
        } ,1);
    }

    public void queryVideoList(int maxPageSize){
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<ImageInfo> list = new ArrayList<>();
                // Same paging rules as queryImageList, using the video offset.
                if (videoListLiveData.getValue() != null && currentVideoSize > 0){
                    list.addAll(videoListLiveData.getValue()) ;
                }
                // media tag 2 = video
                List<ImageInfo> images = DBManager.getInstance()
                        .queryDeviceMedia(2 ,currentVideoSize,maxPageSize);
                if (images != null){
                    currentVideoSize += images.size() ;
                    list.addAll(images) ;
                }
                videoListLiveData.postValue(list);
            }
        } ,1);
    }

    public void deleteMediaFile(List<ImageInfo> imageInfoList , Runnable deleteCompleteListener){
        // Null or empty input returns before anything is queued, so the listener is not called.
        if (imageInfoList == null || imageInfoList.size() == 0) return;
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Ends up holding the tag of the last entry processed, and that alone decides
                // whether the image or the video state is refreshed below.
                boolean isImage = true ;
                for (ImageInfo imageInfo : imageInfoList){
                    isImage = imageInfo.getTag() == 1 ;
                    // The database row is removed by path and file name, then the file chosen by
                    // tag: the image path for tag 1, the mp4 path otherwise.
                    DBManager.getInstance().deleteDeviceMedia(imageInfo.getPath(),imageInfo.getFileName()) ;
                    String filePath = imageInfo.getTag() == 1 ? imageInfo.getImgPath() : imageInfo.getMp4Path() ;
                    File file = new File(filePath);
                    // The boolean result is ignored, so a file that cannot be deleted still loses
                    // its row.
                    file.delete();
                }
                // Runs inside the posted runnable, before the offsets are reset and the counts
                // re-queried.
                if (deleteCompleteListener != null){
                    deleteCompleteListener.run();
                }
                // Offsets return to 0 and the current list is emptied in place, so the next list
                // query reloads from the start; only the count is re-posted here.
                setDefCurrentMediaSize();
                if (isImage){
                    if (imageListLiveData.getValue() != null){
                        imageListLiveData.getValue().clear() ;
                    }
                    int size = DBManager.getInstance().queryDeviceMediaImageSize() ;
                    imageSizeLiveData.postValue(size);
                }else{
                    if (videoListLiveData.getValue() != null){
                        videoListLiveData.getValue().clear() ;
                    }
                    int size = DBManager.getInstance().queryDeviceMediaVideoSize() ;
                    videoSizeLiveData.postValue(size);
                }
            }
        } ,1);

    }

}
