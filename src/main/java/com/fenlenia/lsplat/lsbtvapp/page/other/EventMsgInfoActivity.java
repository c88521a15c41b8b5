/*
 * Shows the details of one device event: its picture, device name, serial, channel, group, time
 * and type, plus a button that opens recorded video around the event. It is launched either with a
 * full serialized event or with only an event id. In the id case the event is fetched through
 * DeviceMessageViewModel, and its arrival then triggers loading of device groups and device lists
 * through DeviceListViewModel. The LiveData observers update shared fields (eventMessage,
 * currentDeviceItem, deviceGroupList, imageUrl, videoUrl), and several then call showEventInfo,
 * which redraws from that state, so responses may arrive in any order.
 */
package com.fenlenia.lsplat.lsbtvapp.page.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceMessageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EventVideoChooseDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.device.BtvPlaybackTimeActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.PlaybackTimeActivity;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewMediaSourceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewVideoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.TimeUtils;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.BVEventMessage;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.IEventMessage;
import com.fenlenia.lsplat.work.data.model.IotEventMsgInfo;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventMsgInfoActivity extends HsBaseActivity {
    /**
     * Intent extra keys. EVENT_DEVICE_INFO carries a Serializable IEventMessage and EVENT_ID_INFO
     * carries an event id string. FINISH_TO_MAIN is a flag that makes leaving this screen start
     * MainActivity first.
     */
    private static final String EVENT_DEVICE_INFO = "event_dev_k";
    private static final String EVENT_ID_INFO = "event_id_k";
    private static final String FINISH_TO_MAIN = "fin_to_m";
    /**
     * Bit flags held in status. updateStatus clears them, and once both are clear the group and
     * device lists are requested; 0x02 | 0x04 equals the 0x06 that status starts from.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 0x02;
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 0x04;
    private static final boolean isSupportLocalVideo = true;

    /**
     * Launches with an already built event, so no event request is made; IoT events still fetch
     * picture and video details in onCreate. A non-Activity context needs NEW_TASK to start an
     * activity, and CLEAR_TOP removes activities above an existing instance.
     */
    public static void start(Context context, IEventMessage eventMessage) {
        Intent intent = new Intent(context, EventMsgInfoActivity.class);
        intent.putExtra(EVENT_DEVICE_INFO, eventMessage);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Launches with only an event id; onCreate then shows a loading state and requests the event
     * before anything is displayed.
     */
    public static void start(Context context, String eventId) {
        Intent intent = new Intent(context, EventMsgInfoActivity.class);
        intent.putExtra(EVENT_ID_INFO, eventId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as the id launch, but the back button and system back then start MainActivity before
     * finishing.
     */
    public static void startExitToMain(Context context, String eventId) {
        Intent intent = new Intent(context, EventMsgInfoActivity.class);
        intent.putExtra(EVENT_ID_INFO, eventId);
        intent.putExtra(FINISH_TO_MAIN, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private DeviceListViewModel deviceListViewModel;
    private DeviceMessageViewModel deviceMessageViewModel;
    private ImageView imgContentImageView;
    /**
     * Picture URL used by the image tap handler; while it is empty, taps on the image do nothing.
     */
    private String imageUrl = "";
    private TextView deviceNameTextView;
    private TextView deviceGroupTextView;
    /**
     * Groups gathered from the group LiveData, used to look up the group name for
     * currentDeviceItem's groupId.
     */
    private final List<DeviceGroup> deviceGroupList = new ArrayList<>();
    private TextView deviceIdTextView;
    private TextView deviceChannelTextView;
    private TextView eventDateTextView;
    private TextView eventTypeTextView;
    private View viewEventVideoView;
    /**
     * Created on the first video tap that has a video URL and reused afterwards, so its listener
     * is attached only once.
     */
    private EventVideoChooseDialogFragment eventVideoChooseDialogFragment;
    /**
     * Filled from the vodUrl and fileName keys of the IoT video response. A non-empty videoUrl
     * makes the video button offer a choice instead of going straight to card playback.
     */
    private String videoUrl = "";
    private String videoFileName = "";

    /**
     * Current event. It is null until passed in or fetched, and it is replaced by the event info
     * observer and by onNewIntent.
     */
    private IEventMessage eventMessage;
    private String eventId;
    private boolean finishToMain = false;

    /**
     * Label tables indexed by getEventType, loaded once in onCreate.
     */
    private String[] bvEventType;
    private String[] iotEventType;

    /**
     * Device from the device lists whose serial matches the event; for IoT events it may be a
     * child whose action id equals the event's IoT id. Non-IoT video playback and the device
     * details both need it.
     */
    private DeviceItem currentDeviceItem;
    /**
     * Pending-load bits, both set at start (0x02 | 0x04); see updateStatus.
     */
    private int status = 0x06;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the colors are set before the base class's own setup
        // runs.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_msg_info);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.event_msg);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before MainActivity is started, so a second tap while
                // finishing does not start it again.
                if (finishToMain) {
                    finishToMain = false;
                    MainActivity.start(EventMsgInfoActivity.this);
                }
                finish();
            }
        });

        imgContentImageView = findViewById(R.id.img_content);
        deviceNameTextView = findViewById(R.id.device_name);
        deviceGroupTextView = findViewById(R.id.device_group);
        deviceIdTextView = findViewById(R.id.device_sn);
        deviceChannelTextView = findViewById(R.id.device_channel);
        eventDateTextView = findViewById(R.id.event_date);
        eventTypeTextView = findViewById(R.id.event_type);
        viewEventVideoView = findViewById(R.id.view_video);
        imgContentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a loaded picture URL opens the viewer; the tapped view is passed along to
                // it.
                if (!TextUtils.isEmpty(imageUrl)) {
                    String fileName = deviceIdTextView.getText().toString();
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = String.valueOf(System.currentTimeMillis());
                    }
                    ViewMediaSourceActivity.startViewImage(EventMsgInfoActivity.this, imageUrl, v);
                }
            }
        });
        viewEventVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three routes. An IoT event with a service video URL shows a chooser dialog, and
                // an IoT event without one goes directly to card playback. Any other event needs
                // currentDeviceItem to be matched from a device list; otherwise the tap does
                // nothing.
                if (eventMessage instanceof IotEventMsgInfo) {
                    if (!TextUtils.isEmpty(videoUrl)) {
                        if (eventVideoChooseDialogFragment == null) {
                            eventVideoChooseDialogFragment = new EventVideoChooseDialogFragment();
                            eventVideoChooseDialogFragment.setListener(new EventVideoChooseDialogFragment.EventVideoChooseListener() {
                                @Override
                                public void onCardVideo() {
                                    // The playback window runs from one minute before the event to
                                    // 75 seconds after it; for an event at 1,000,000 ms that is
                                    // 940,000 to 1,075,000 ms.
                                    long startTime = eventMessage.time() - 60 * 1000;
                                    long endTime = eventMessage.time() + 75 * 1000;
                                    PlaybackTimeActivity.start(EventMsgInfoActivity.this, deviceNameTextView.getText().toString(),
                                            ((IotEventMsgInfo) eventMessage).getIotId(),
                                            startTime, endTime);
                                }

                                @Override
                                public void onServiceVideo() {
                                    // Falls back to the IoT id when the serial label is empty, so
                                    // the player still gets an identifier.
                                    String serialNumber = deviceIdTextView.getText().toString();
                                    if (TextUtils.isEmpty(serialNumber)) {
                                        serialNumber = ((IotEventMsgInfo) eventMessage).getIotId();
                                    }
                                    ViewVideoActivity.start(EventMsgInfoActivity.this, videoUrl, deviceNameTextView.getText().toString(), serialNumber, "0", ((IotEventMsgInfo) eventMessage).getIotId(), videoFileName);
                                }
                            });
                        }
                        eventVideoChooseDialogFragment.show(getSupportFragmentManager(), "choose_video");
                    } else {
                        long startTime = eventMessage.time() - 60 * 1000;
                        long endTime = eventMessage.time() + 75 * 1000;
                        PlaybackTimeActivity.start(EventMsgInfoActivity.this, deviceNameTextView.getText().toString(),
                                ((IotEventMsgInfo) eventMessage).getIotId(),
                                startTime, endTime);
                    }
                } else if (currentDeviceItem != null) {
                    long startTime = eventMessage.time() - 60 * 1000;
                    long endTime = eventMessage.time() + 75 * 1000;
                    String serialNumber = eventMessage.serialNumber();
                    // The channel comes from the event as text and is parsed to an int. The login
                    // details come from device attribute 2 as JSON with account and password keys,
                    // and optString gives an empty string for a missing key.
                    int channel = Integer.parseInt(((BVEventMessage) eventMessage).getChannel());
                    String loginInfo = currentDeviceItem.queryDeviceAttr(2);
                    try {
                        JSONObject jsonObject = new JSONObject(loginInfo);
                        String user = jsonObject.optString("account");
                        String password = jsonObject.optString("password");
                        String localPassword = currentDeviceItem.queryDeviceAttr(7);
                        // Cloud playback is enabled only when bit 2 of the device type is clear:
                        // type 1 gives 1 & 2 = 0, so enabled, while type 3 gives 2, so disabled.
                        boolean isEnableCloud = (currentDeviceItem.getDeviceType() & 2) == 0;
                        BtvPlaybackTimeActivity.start(EventMsgInfoActivity.this, serialNumber, channel, user,
                                password, localPassword, deviceNameTextView.getText().toString(),
                                startTime, endTime, isEnableCloud);
                    } catch (JSONException e) {
                        // If the login JSON cannot be parsed, the exception is printed and no
                        // playback screen opens.
                        e.printStackTrace();
                    }
                }
            }
        });

        // Labels are loaded here, before any path can reach showEventInfo and getEventType, which
        // index into them.
        bvEventType = getResources().getStringArray(R.array.alarm_array);
        iotEventType = getResources().getStringArray(R.array.iot_event_type);

        // Posted so it runs once the view has its layout params. The height is set to three
        // quarters of the screen width, for example 810 pixels on a 1080-pixel-wide screen.
        imgContentImageView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imgContentImageView.getLayoutParams();
                params.height = getMediaHeight();
                imgContentImageView.setLayoutParams(params);
            }
        });

        // The view models must exist before the intent handling below, which sends requests
        // through deviceMessageViewModel.
        initViewModel();

        Intent intent = getIntent();
        if (intent.hasExtra(FINISH_TO_MAIN)) {
            finishToMain = intent.getBooleanExtra(FINISH_TO_MAIN, false);
        }
        // A full event wins over an id when both extras are present.
        if (intent.hasExtra(EVENT_DEVICE_INFO)) {
            eventMessage = (IEventMessage) intent.getSerializableExtra(EVENT_DEVICE_INFO);
        } else if (intent.hasExtra(EVENT_ID_INFO)) {
            eventId = intent.getStringExtra(EVENT_ID_INFO);
        }

        if (eventMessage != null) {
            // Source 2 marks an IoT event. The picture is requested only when the event has no
            // first URL yet, but the video details are always requested; the response observers
            // dismiss the loading indicator.
            if (eventMessage.source() == 2) {
                // load pictures if necessary
                IotEventMsgInfo iotEventMsgInfo = (IotEventMsgInfo) eventMessage;
                showLoading();
                if (TextUtils.isEmpty(eventMessage.url(0))) {
                    deviceMessageViewModel.requestIotPic(iotEventMsgInfo.getIotId(), iotEventMsgInfo.getExtEventId());
                }
                deviceMessageViewModel.requestIotVideo(iotEventMsgInfo.getIotId(), iotEventMsgInfo.getExtEventId());
            }
            // Shows what the event already holds right away; later responses redraw through their
            // observers.
            showEventInfo();
        } else {
            // With neither an event nor an id there is nothing to show, so the screen closes.
            if (TextUtils.isEmpty(eventId)) {
                finish();
            } else {
                showLoading();
                deviceMessageViewModel.requestEventInfo(eventId);
            }
        }
    }

    /**
     * Handles a new intent delivered to the existing instance with the same steps as onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(FINISH_TO_MAIN)) {
            finishToMain = intent.getBooleanExtra(FINISH_TO_MAIN, false);
        }
        if (intent.hasExtra(EVENT_DEVICE_INFO)) {
            eventMessage = (IEventMessage) intent.getSerializableExtra(EVENT_DEVICE_INFO);
        } else if (intent.hasExtra(EVENT_ID_INFO)) {
            // Drops the previous event so an id launch does not show its details; without this the
            // branch below would redraw the old event instead of requesting the new one.
            eventMessage = null;
            eventId = intent.getStringExtra(EVENT_ID_INFO);
        }

        if (eventMessage != null) {
            if (eventMessage.source() == 2) {
                // load pictures if necessary
                IotEventMsgInfo iotEventMsgInfo = (IotEventMsgInfo) eventMessage;
                showLoading();
                if (TextUtils.isEmpty(eventMessage.url(0))) {
                    deviceMessageViewModel.requestIotPic(iotEventMsgInfo.getIotId(), iotEventMsgInfo.getExtEventId());
                }
                deviceMessageViewModel.requestIotVideo(iotEventMsgInfo.getIotId(), iotEventMsgInfo.getExtEventId());
            }
            showEventInfo();
        } else {
            if (TextUtils.isEmpty(eventId)) {
                finish();
            } else {
                showLoading();
                deviceMessageViewModel.requestEventInfo(eventId);
            }
        }
    }

    private void initViewModel() {
        // Both view models are scoped to this activity; the device list one is built through the
        // custom factory.
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceMessageViewModel = ViewModelProviders.of(this).get(DeviceMessageViewModel.class);
        // The response is a JSON string. A parse failure leaves videoUrl and videoFileName as they
        // were and skips the redraw.
        deviceMessageViewModel.getRequestIotPicVideoUrlLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        videoUrl = jsonObject.optString("vodUrl");
                        videoFileName = jsonObject.optString("fileName");
                        showEventInfo();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        // Stores the picture URL on the IoT event and in imageUrl, and loads it straight into the
        // image view without a full redraw.
        deviceMessageViewModel.getRequestIotPicUrlLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (!TextUtils.isEmpty(s)) {
                    if (eventMessage instanceof IotEventMsgInfo) {
                        ((IotEventMsgInfo) eventMessage).setPicUrl(s);
                    }
                    imageUrl = s;
                    Glide.with(EventMsgInfoActivity.this).load(s).error(R.mipmap.icon_photo).into(imgContentImageView);
                }
            }
        });
        // Searches pictureList for the entry whose eventId equals the event's external id and lets
        // the event parse it; only the first match is used. The redraw at the end happens even
        // when parsing fails or nothing matches.
        deviceMessageViewModel.getRequestIotPicLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (eventMessage != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("pictureList")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("pictureList");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject subObject = jsonArray.optJSONObject(i);
                                    if (subObject.has("eventId")) {
                                        String extEventId = subObject.optString("eventId");
                                        if (eventMessage.source() == 2) {
                                            IotEventMsgInfo iotEventMsgInfo = (IotEventMsgInfo) eventMessage;
                                            if (TextUtils.equals(extEventId, iotEventMsgInfo.getExtEventId())) {
                                                iotEventMsgInfo.parsePictureInfo(subObject);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                showEventInfo();
            }
        });
        // Replaces the current event with the fetched one, then clears both load bits at once,
        // which immediately requests groups and all devices.
        deviceMessageViewModel.getRequestEventInfoLiveData().observe(this, new Observer<IEventMessage>() {
            @Override
            public void onChanged(IEventMessage eventMessage) {
                dismissLoading();
                EventMsgInfoActivity.this.eventMessage = eventMessage;
                showEventInfo();
                updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE);
            }
        });
        // Groups are appended to the list. If the device is already known, its group name is set
        // here, since this observer does not call showEventInfo.
        deviceListViewModel.getGroupLiveData().observe(this, new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                if (deviceGroups != null) {
                    deviceGroupList.addAll(deviceGroups);
                    if (currentDeviceItem != null) {
                        for (DeviceGroup deviceGroup : deviceGroupList) {
                            if (TextUtils.equals(deviceGroup.getGroupId(), currentDeviceItem.groupId())) {
                                deviceGroupTextView.setText(deviceGroup.getGroupName());
                                break;
                            }
                        }
                    }
                }
            }
        });
        // get btv device list
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                // Devices are matched by serial number. There is no break, so if several devices
                // share the serial, the last one wins.
                if (deviceItems != null) {
                    for (DeviceItem deviceItem : deviceItems) {
                        if (eventMessage != null && TextUtils.equals(eventMessage.serialNumber(), deviceItem.getSerialNumber())) {
                            currentDeviceItem = deviceItem;
                            if (deviceGroupList.size() > 0) {
                                for (DeviceGroup deviceGroup : deviceGroupList) {
                                    if (TextUtils.equals(deviceGroup.getGroupId(), deviceItem.groupId())) {
                                        deviceGroupTextView.setText(deviceGroup.getGroupName());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Redraws even when no device matched, so the event fields still appear.
                showEventInfo();
            }
        });
        // get iot device list
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null) {
                    for (DeviceItem deviceItem : deviceItems) {
                        if (eventMessage != null && TextUtils.equals(eventMessage.serialNumber(), deviceItem.getSerialNumber())) {
                            currentDeviceItem = deviceItem;
                            // When the parent's action id differs from the event's IoT id, the
                            // first child with a matching action id becomes the current device; if
                            // none matches, the parent stays.
                            if (eventMessage instanceof IotEventMsgInfo && !TextUtils.equals(((IotEventMsgInfo) eventMessage).getIotId(), deviceItem.getActionId())) {
                                // find same actionId object
                                if (deviceItem.getChildList() != null) {
                                    for (DeviceItem childItem : deviceItem.getChildList()) {
                                        if (TextUtils.equals(((IotEventMsgInfo) eventMessage).getIotId(), childItem.getActionId())) {
                                            currentDeviceItem = childItem;
                                            break;
                                        }
                                    }
                                }
                            }
                            // The group label uses the parent device's group id even when a child
                            // was selected.
                            if (deviceGroupList.size() > 0) {
                                for (DeviceGroup deviceGroup : deviceGroupList) {
                                    if (TextUtils.equals(deviceGroup.getGroupId(), deviceItem.groupId())) {
                                        deviceGroupTextView.setText(deviceGroup.getGroupName());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                showEventInfo();
            }
        });
    }

    private void showEventInfo() {
        // Nothing is drawn until an event exists; observers that fire earlier just return here.
        if (eventMessage == null) {
            return;
        }
        // imageUrl is reset from the event on each redraw, and the placeholder icon is shown when
        // loading the URL fails.
        imageUrl = eventMessage.url(0);
        Glide.with(this).load(eventMessage.url(0)).error(R.mipmap.icon_photo).into(imgContentImageView);
        deviceNameTextView.setText(eventMessage.name());
        deviceIdTextView.setText(eventMessage.serialNumber());
        // Event time is epoch milliseconds, formatted as year/month/day with 24-hour time and
        // seconds.
        eventDateTextView.setText(TimeUtils.simpleDateFormat("yyyy/MM/dd HH:mm:ss", new Date(eventMessage.time())));
        // The type is passed as text, and source 2 selects the IoT label table.
        eventTypeTextView.setText(getEventType("" + eventMessage.type(), eventMessage.source() == 2));

        // Device details and enabling the video button need loaded groups and a device whose
        // serial equals the event's.
        if (deviceGroupList.size() > 0 && currentDeviceItem != null && eventMessage != null && TextUtils.equals(eventMessage.serialNumber(), currentDeviceItem.getSerialNumber())) {
            viewEventVideoView.setEnabled(true);
            // Keeps the event's serial when present and uses the device's serial only when the
            // label is empty.
            if (TextUtils.isEmpty(deviceIdTextView.getText().toString())) {
                deviceIdTextView.setText(currentDeviceItem.getSerialNumber());
            }
            // Device events carry their own channel, while others use device attribute 1; a value
            // of "3" shows as "CH3".
            if (eventMessage instanceof BVEventMessage) {
                deviceChannelTextView.setText("CH" + ((BVEventMessage) eventMessage).getChannel());
            } else {
                deviceChannelTextView.setText("CH" + currentDeviceItem.queryDeviceAttr(1));
            }

            if (deviceGroupList.size() > 0) {
                for (DeviceGroup deviceGroup : deviceGroupList) {
                    if (TextUtils.equals(deviceGroup.getGroupId(), currentDeviceItem.groupId())) {
                        deviceGroupTextView.setText(deviceGroup.getGroupName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Maps an event type to a label. IoT types are 1-based positions in iotEventType, so type 3
     * gives iotEventType[2]; zero, negative, too large or non-numeric types give the generic
     * label. Other types 1 to 3 use fixed strings, 4 to 23 use bvEventType[type - 1], 24 and 25
     * share bvEventType[23], 26 uses bvEventType[24], and anything else gives the generic label.
     */
    private String getEventType(String type, boolean isIoT) {
        String ret = "";
        if (isIoT) {
            try {
                int typeVal = Integer.valueOf(type);
                if (typeVal > 0 && typeVal <= iotEventType.length) {
                    ret = iotEventType[typeVal - 1];
                }
            } catch (Exception ignored) {
            }
        } else {
            switch (type) {
                case "1":
                    ret = getString(R.string.alert_push);
                    break;
                case "2":
                    ret = getString(R.string.infrared_alarm);
                    break;
                case "3":
                    ret = getString(R.string.smoke_alarm);
                    break;
                case "4":
                    ret = bvEventType[3];
                    break;
                case "5":
                    ret = bvEventType[4];
                    break;
                case "6":
                    ret = bvEventType[5];
                    break;
                case "7":
                    ret = bvEventType[6];
                    break;
                case "8":
                    ret = bvEventType[7];
                    break;
                case "9":
                    ret = bvEventType[8];
                    break;
                case "10":
                    ret = bvEventType[9];
                    break;
                case "11":
                    ret = bvEventType[10];
                    break;
                case "12":
                    ret = bvEventType[11];
                    break;
                case "13":
                    ret = bvEventType[12];
                    break;
                case "14":
                    ret = bvEventType[13];
                    break;
                case "15":
                    ret = bvEventType[14];
                    break;
                case "16":
                    ret = bvEventType[15];
                    break;
                case "17":
                    ret = bvEventType[16];
                    break;
                case "18":
                    ret = bvEventType[17];
                    break;
                case "19":
                    ret = bvEventType[18];
                    break;
                case "20":
                    ret = bvEventType[19];
                    break;
                case "21":
                    ret = bvEventType[20];
                    break;
                case "22":
                    ret = bvEventType[21];
                    break;
                case "23":
                    ret = bvEventType[22];
                    break;
                case "24":
                case "25":
                    ret = bvEventType[23];
                    break;
                case "26":
                    ret = bvEventType[24];
                    break;
                default:
                    ret = getString(R.string.other_msg_type);
                    break;
            }
        }
        // An empty label from either table also falls back to the generic text.
        if (TextUtils.isEmpty(ret)) {
            ret = getString(R.string.other_msg_type);
        }
        return ret;
    }

    /**
     * Returns the screen width times 0.75, truncated, giving a 4:3 media area; a 1080-pixel width
     * gives 810.
     */
    private int getMediaHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return (int) ((displayMetrics.widthPixels) * 0.75);
    }


    /**
     * Clears the given bits from status. When both load bits are clear, it resets status to 0x06,
     * shows loading and requests groups and all devices. For example, updateStatus(0x02) leaves
     * 0x04 and waits, and a later updateStatus(0x04) leaves 0 and starts the loads. After the
     * reset, the next load again needs both bits cleared.
     */
    private void updateStatus(int status) {
        this.status = (this.status & (~status));
        if ((this.status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0 && (this.status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0) {
            this.status = 0x06;
            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    /**
     * Returns the system locale as reported by LanguageManager.
     */
    private Locale getDefaultLocal() {
        return LanguageManager.getSystemLocale();
    }

    /**
     * Behaves like the title back button: with the flag set, it starts MainActivity before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        if (finishToMain) {
            finishToMain = false;
            MainActivity.start(this);
        }
        finish();
    }
}
