/*
 * Reuses the live-play fragment to preview a LocalDevice taken from the arguments, with one
 * playback item per channel. The device is read before the base view is built. The title's
 * reminder and device buttons, the playback view and the details view are hidden, and the channel
 * list goes to the media player view. DeviceItemView adapts one channel of the local device to the
 * DeviceItem interface that the player takes, reading the outer localDevice field on each call.
 * The title bar is shown in portrait and hidden in landscape.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragment;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.LocalDevice;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewFragment extends HomeLiveFragment {
   private static final String LOCAL_DEVICE_KEY = "local_dev_k";
   private LocalDevice localDevice;
   private CustomTitleView customTitleView;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Without arguments or the key, localDevice stays null and no playback is set up.
      Bundle bundle = getArguments();
      if (bundle != null) {
         if (bundle.containsKey(LOCAL_DEVICE_KEY)) {
            localDevice = (LocalDevice) bundle.getSerializable(LOCAL_DEVICE_KEY);
         }
      }

      View view = super.onCreateView(inflater, container, savedInstanceState);
      customTitleView = view.findViewById(R.id.title_view);

      customTitleView.getLeftBackView().setImageResource(R.mipmap.white_arrow);
      customTitleView.setLeftBackClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            requireActivity().finish();
         }
      });
      customTitleView.getRightPlayRemind().setVisibility(View.GONE);
      customTitleView.getRightPlayDevice().setVisibility(View.GONE);

      view.findViewById(R.id.playback).setVisibility(View.GONE);
      getToDetailsView().setVisibility(View.INVISIBLE);

      if (localDevice != null) {
         List<DeviceItem> deviceList;
         // A channel count of 1 or less still yields one item for channel 0; a count of 4 gives
         // items for channels 0 to 3.
         if (localDevice.getDevChannelNum() > 1) {
            deviceList = new ArrayList<>();
            for (int i = 0; i < localDevice.getDevChannelNum(); i++) {
               deviceList.add(new DeviceItemView(i));
            }
         } else {
            deviceList = new ArrayList<>();
            deviceList.add(new DeviceItemView(0));
         }

         // Existing native sessions for this device id are deleted before the new list is given to
         // the player.
         NativeMediaPlayer.JniDeleteDevSession(localDevice.getDeviceId());
         NativeMediaPlayer.JniDeleteDevLocalSession(localDevice.getDeviceId());

         // setResourceIml may return null, in which case setResource is skipped.
         PlayListItem playListItem = getHsMediaPlayerView().setResourceIml(deviceList, getCurrentScreenSize());
         if (playListItem != null) {
            getHsMediaPlayerView().setResource(playListItem, getCurrentScreenSize(), false);
         }
      }

      return view;
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
         if (customTitleView != null) {
            customTitleView.setVisibility(View.VISIBLE);
         }
      } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
         if (customTitleView != null) {
            customTitleView.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Always true here, reporting local mode to the base fragment.
    */
   @Override
   public boolean isLocalMode() {
      return true;
   }

   /**
    * Non-static inner class: every getter reads the fragment's localDevice, so that field must be
    * set before any getter runs. Group, children and config are null, and the attribute setters do
    * nothing.
    */
   class DeviceItemView implements DeviceItem {
      private int channel;

      DeviceItemView(int channel) {
         this.channel = channel;
      }

      @Override
      public String groupId() {
         return null;
      }

      @Override
      public String getActionId() {
         return localDevice.getDeviceId();
      }

      @Override
      public String getSerialNumber() {
         return localDevice.getDeviceId();
      }

      @Override
      public String deviceName() {
         // Channels are 0-based inside this class but shown 1-based: channel 0 gives "id,CH1".
         return localDevice.getDeviceId() + "," + "CH" + (channel +1);
      }

      @Override
      public void setDeviceNameAttr(String deviceName) {

      }

      @Override
      public void setDeviceGroupAttr(String deviceGroupId) {

      }

      @Override
      public void settingAttr(int mark, String jsonStr) {

      }

      @Override
      public int getDeviceType() {
         // A type of "IPC" maps to 1, and any other type maps to 3.
         if (TextUtils.equals(localDevice.getDEVICE_TYPE(), "IPC")) {
            return 1;
         }
         return 3;
      }

      @Override
      public List<? extends DeviceItem> getChildList() {
         return null;
      }

      @Override
      public IDeviceConfig getDeviceConfig() {
         return null;
      }

      @Override
      public String queryDeviceAttr(int mark) {
         // Only mark 2 yields data: JSON with the 1-based channel, account, password, ip, port, a
         // fixed playback file type of 4 and a fixed stream of 2. Any other mark, or a
         // JSONException, gives an empty string.
         if (mark == 2) {
            JSONObject jsonObject = new JSONObject();
            try {
               jsonObject.put("channel", channel +1);
               jsonObject.put("account", localDevice.getDeviceAccount());
               jsonObject.put("password", localDevice.getDevicePwd());
               jsonObject.put("ip", localDevice.getDeviceIp());
               jsonObject.put("port", localDevice.getDevicePort());
               jsonObject.put("playbackFileType", 4);
               jsonObject.put("playbackStream", 2);
               return jsonObject.toString();
            } catch (JSONException e) {

            }
         }
         return "";
      }

      @Override
      public String deviceTagMark() {
         // The tag is the device id plus the 0-based channel, for example "id:0", unlike the
         // 1-based name.
         return localDevice.getDeviceId() + ":" +channel;
      }

      @Override
      public int deviceSource() {
         return 0;
      }
   }
}
