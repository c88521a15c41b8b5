package com.fenlenia.lsplat.work.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.work.LogUpload;
import com.fenlenia.lsplat.work.cache.PushMessageManager;
import com.fenlenia.lsplat.work.data.model.CloudDeviceBean;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The work layer between the screens and the request modules. exec runs the commands that a work
 * of its own claims (login, logout, device settings) and hands every other one to AppCoreIml.
 * Responses that ResponseReceiver broadcasts locally are fed into the data cache (login state,
 * device lists, groups, cloud devices) and then posted to the screens on "to_ui_resp_action".
 */
public class AppWorkCore {

    private static final String TAG = "AppWorkCore";

    private static final AppWorkCore ourInstance = new AppWorkCore();

    public static AppWorkCore getInstance() {
        return ourInstance;
    }

    /** Installation id and push token of this app, set once Firebase reports them. */
    public static String fcmUuid;
    public static String fcmToken;
    /** Values the login reply carries for the second (IoT) platform. */
    public static String aliluyaHttpHosts;
    public static String aliluyaUserId;
    public static String accountUserId;

    static final String TO_UI_ACTION = "to_ui_resp_action";

    private Context applicationContext;
    private final CoreDataCache dataCache = new CoreDataCache();
    private final List<IWork> works = new ArrayList<>();
    private final List<IModuleResponse> moduleResponses = new ArrayList<>();
    private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cmd = intent.getIntExtra(AppCoreIml.RESPONSE_CMD_KEY, 0);
            int realCmd = intent.getIntExtra(AppCoreIml.RESPONSE_REAL_CMD_KEY, cmd);
            int code = intent.getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, -1);
            String data = intent.getStringExtra(AppCoreIml.RESPONSE_DATA_KEY);
            onResponse(realCmd, cmd, code, data);
        }
    };

    private AppWorkCore() {
        works.add(new UserWork());
        works.add(new BVDeviceConfigWork());
        moduleResponses.add(new IotModuleResponse());
        moduleResponses.add(new AccountModuleResponse());
    }

    /**
     * Keeps the application context, starts listening for responses and starts the log file. A
     * second call only replaces the context.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        boolean first = applicationContext == null;
        applicationContext = context.getApplicationContext();
        if (first) {
            IntentFilter filter = new IntentFilter(AppCoreIml.RESPONSE_DATA_ACTION);
            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(responseReceiver, filter);
            // the log file the user can upload collects from here on
            LogUpload.getInstance().start(applicationContext);
        }
        KLog.d(TAG + " init over");
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public CoreDataCache getDataCache() {
        return dataCache;
    }

    /**
     * The first work that claims cmd runs it; an exception it throws is logged. Unclaimed commands
     * go to AppCoreIml, whose answer comes back through the response broadcast.
     */
    public void exec(int cmd, String json) {
        for (IWork work : works) {
            if (work.isMyCmd(cmd)) {
                try {
                    work.exec(cmd, json);
                } catch (Exception e) {
                    KLog.e(TAG + " exec " + cmd + " error : " + e);
                }
                return;
            }
        }
        AppCoreIml.getInstance().exec(cmd, json);
    }

    /**
     * Posts a result to the screens (BaseLiveData); nothing is sent before init.
     */
    public void postResponse(int cmd, int code, String data) {
        if (applicationContext == null) {
            return;
        }
        Intent intent = new Intent(TO_UI_ACTION);
        intent.putExtra(AppCoreIml.RESPONSE_CMD_KEY, cmd);
        intent.putExtra(AppCoreIml.RESPONSE_CODE_KEY, code);
        intent.putExtra(AppCoreIml.RESPONSE_DATA_KEY, data);
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
    }

    /**
     * realCmd is the command that was answered, cmd the one it was sent for (the sureCmd). A
     * module that claims realCmd takes over, the code going as its requestId; else the result is
     * posted under cmd.
     */
    void onResponse(int realCmd, int cmd, int code, String data) {
        for (IModuleResponse module : moduleResponses) {
            if (module.isMyCmd(realCmd)) {
                try {
                    module.handle(realCmd, code, data, cmd);
                } catch (Exception e) {
                    KLog.e(TAG + " handle " + realCmd + " error : " + e);
                }
                return;
            }
        }
        postResponse(cmd, code, data);
    }

    /**
     * Fills the declared fields of target (not static or final ones, superclasses included) from
     * the keys of the same name. Strings, numbers and booleans are converted; a value that does
     * not fit the field leaves it as it was.
     */
    public static void parseJsonValue(Object target, JSONObject object) {
        if (target == null || object == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !object.has(field.getName())) {
                    continue;
                }
                Object value = object.opt(field.getName());
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    String text = String.valueOf(value);
                    if (type == String.class) {
                        field.set(target, text);
                    } else if (type == int.class || type == Integer.class) {
                        field.set(target, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text.trim()));
                    } else if (type == long.class || type == Long.class) {
                        field.set(target, value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text.trim()));
                    } else if (type == double.class || type == Double.class) {
                        field.set(target, value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text.trim()));
                    } else if (type == float.class || type == Float.class) {
                        field.set(target, value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text.trim()));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(target, value instanceof Boolean ? value : ("1".equals(text) || Boolean.parseBoolean(text)));
                    } else if (type.isInstance(value)) {
                        field.set(target, value);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The account server's replies that change the data cache: the end of a login (the IoT bind
     * 30002 sent for 20001/20002, or a failed login), the bound devices (20006), the groups
     * (20010), the cloud devices (20044) and the IoT devices' account info (20063).
     */
    private class AccountModuleResponse implements IModuleResponse {

        @Override
        public boolean isMyCmd(int cmd) {
            switch (cmd) {
                case 20001:
                case 20002:
                case 30002:
                case 20006:
                case 20010:
                case 20044:
                case 20063:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void handle(int realCmd, int code, String json, int cmd) {
            switch (realCmd) {
                case 20001:
                case 20002:
                    // a successful login is taken by LoginIntercept; what comes here failed
                    postResponse(20001, code, json);
                    return;
                case 30002:
                    if ((cmd == 20001 || cmd == 20002) && code == 0) {
                        loginOK();
                    }
                    postResponse(cmd == 20002 ? 20001 : cmd, code, json);
                    return;
                case 20006:
                    List<BtvDevice> devices = new ArrayList<>();
                    JSONArray data = code == 0 ? dataArray(json) : null;
                    for (int i = 0; data != null && i < data.length(); i++) {
                        BtvDevice device = BtvDevice.parse(data.optJSONObject(i));
                        if (device != null) {
                            devices.add(device);
                        }
                    }
                    dataCache.setBindDeviceList(devices, CoreDataCache.DEVICE_LOAD_BTV_BIND_DEVICE);
                    break;
                case 20010:
                    if (code == 0) {
                        List<DeviceGroup> groups = new ArrayList<>();
                        JSONArray array = dataArray(json);
                        for (int i = 0; array != null && i < array.length(); i++) {
                            DeviceGroup group = DeviceGroup.parse(array.optJSONObject(i));
                            if (group != null) {
                                groups.add(group);
                            }
                        }
                        Collections.sort(groups);
                        dataCache.getGroupList().clear();
                        dataCache.getGroupList().addAll(groups);
                    }
                    break;
                case 20044:
                    if (code == 0) {
                        List<CloudDeviceBean> beans = new ArrayList<>();
                        JSONArray array = dataArray(json);
                        for (int i = 0; array != null && i < array.length(); i++) {
                            CloudDeviceBean bean = CloudDeviceBean.parse(array.optJSONObject(i));
                            if (bean != null) {
                                beans.add(bean);
                            }
                        }
                        dataCache.setCloudDeviceBeenList(beans);
                    }
                    break;
                case 20063:
                    List<OwnIotDevice> own = new ArrayList<>();
                    JSONArray owned = code == 0 ? dataArray(json) : null;
                    for (int i = 0; owned != null && i < owned.length(); i++) {
                        OwnIotDevice device = OwnIotDevice.parse(owned.optJSONObject(i));
                        if (device != null) {
                            own.add(device);
                        }
                    }
                    dataCache.setOwnIotDevice(own);
                    break;
                default:
                    break;
            }
            postResponse(cmd, code, json);
        }
    }

    /**
     * The login is complete: the account (the user's login name) is kept, the login recorded and
     * the push token registered when pushes are on.
     */
    private void loginOK() {
        dataCache.loginOK();
        if (dataCache.getUserInfo() != null) {
            dataCache.setAccount(dataCache.getUserInfo().getUserName());
        }
        try {
            PushMessageManager pm = PushMessageManager.getInstance();
            pm.setShowPushMessage(pm.isShowPushMessage());
        } catch (Throwable e) {
            // no push service in this build or not set up
            KLog.e(TAG + " push register error : " + e);
        }
    }

    private static JSONArray dataArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json).optJSONArray("data");
        } catch (Exception e) {
            return null;
        }
    }
}
