/*
 * A process-wide factory that returns shared view-model instances instead of building new ones, so
 * every ViewModelProvider using it gets the same login, user-info, language and device-list models
 * whatever its owner. Four more models are created on first request and kept until the matching
 * delete method drops them. PlayListViewModel has two instances, and the one returned depends on
 * whether live() or playback() was called last. Classes it does not know fall back to
 * NewInstanceFactory.
 */
package com.fenlenia.lsplat.live;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.fenlenia.lsplat.live.device.CloudServiceViewModel;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceShareViewModel;
import com.fenlenia.lsplat.live.device.PlayListViewModel;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.live.settings.AppLanguageViewModel;

public class CustomViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CustomViewModelFactory sInstance;

    private final LoginViewModel loginViewModel = new LoginViewModel();
    private final HomeUserInfoViewModel userInfoViewModel = new HomeUserInfoViewModel();

    private final AppLanguageViewModel appLanguageViewModel = new AppLanguageViewModel();

    private final DeviceListViewModel deviceListViewModel = new DeviceListViewModel();

    private final PlayListViewModel livePlayList = new PlayListViewModel(1);
    private final PlayListViewModel playbackPlayList = new PlayListViewModel(2);

    private DeviceShareViewModel deviceShareViewModel = null ;

    private DeviceConfigViewModel deviceConfigViewModel = null ;

    private CloudServiceViewModel cloudServiceViewModel = null ;

    private GalleryViewModel galleryViewModel = null ;

    // 1 = live, 2 = playback
    private int playListType = 1 ;

    public static CustomViewModelFactory getInstance() {
        if (null == sInstance) {
            sInstance = new CustomViewModelFactory() ;
        }
        return sInstance;
    }

    /**
     * Sets the play-list mode and returns the factory for chaining. The mode sticks, so a later
     * request that skips live() or playback() gets whichever was set last.
     */
    public CustomViewModelFactory live(){
        playListType = 1 ;
        return this ;
    }

    public CustomViewModelFactory playback(){
        playListType = 2 ;
        return this ;
    }

    /**
     * Matches by exact class, so a subclass of a listed model goes to the fallback.
     * ViewModelProvider caches models in the owner's store, so this runs only when that store has
     * no instance yet.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass==LoginViewModel.class){
            return (T) loginViewModel ;
        }
        if (modelClass == HomeUserInfoViewModel.class){
            return (T) userInfoViewModel ;
        }
        if (modelClass == AppLanguageViewModel.class){
            return (T) appLanguageViewModel ;
        }
        if (modelClass == DeviceListViewModel.class){
            return (T) deviceListViewModel ;
        }
        if (modelClass == PlayListViewModel.class){
            // Any type other than 1 returns the playback list.
            if (playListType == 1){
                return (T) livePlayList ;
            }else{
                return (T) playbackPlayList ;
            }
        }
        if (modelClass == DeviceShareViewModel.class){
            // Created lazily, then reused until deleteDeviceShareViewModel clears the reference.
            if (deviceShareViewModel == null){
                deviceShareViewModel = new DeviceShareViewModel() ;
            }
            return (T) deviceShareViewModel ;
        }
        if (modelClass == GalleryViewModel.class){
            if (galleryViewModel == null){
                galleryViewModel = new GalleryViewModel() ;
            }
            return (T) galleryViewModel ;
        }
        if (modelClass == DeviceConfigViewModel.class){
            if (deviceConfigViewModel == null){
                deviceConfigViewModel = new DeviceConfigViewModel() ;
            }
            return (T) deviceConfigViewModel ;
        }
        if (modelClass == CloudServiceViewModel.class){
            if (cloudServiceViewModel == null){
                cloudServiceViewModel = new CloudServiceViewModel() ;
            }
            return (T)cloudServiceViewModel ;
        }

        // NewInstanceFactory builds a fresh instance reflectively, so an unlisted class needs a
        // public no-argument constructor.
        return super.create(modelClass);
    }

    /**
     * Drops only the factory's reference so the next create builds a new model; stores that
     * already cached the old one keep it.
     */
    public void deleteCloudServiceViewModel(){
        this.cloudServiceViewModel = null ;
    }

    public void deleteDeviceShareViewModel(){
        deviceShareViewModel = null ;
    }

    public void deleteGalleryViewModel(){
        galleryViewModel = null ;
    }

    public void deleteDeviceConfigViewModel(){
        deviceConfigViewModel = null ;
    }

}
