package com.fenlenia.lsplat.btv.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenlenia.lsplat.btv.player.bean.FrameSize;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.bean.PostCurrTime;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the messages of the device library on the main thread and hands each to every
 * listener. The library reports with plain values, turned here into the objects listeners read:
 * 7827 carries the JSON text of an answer (a JniResponseBean), 7826 the frame width and height in
 * arg1 and arg2 (a FrameSize), 4615 a player id in arg1 and its playback time as text (a
 * PostCurrTime). 7650 (first frame of the player id in arg1) and 7651/40420 (the Integer player id
 * of a lost stream) pass unchanged.
 */
public class NativeHandler {
    private static volatile NativeHandler instance;

    private final List<NativeMsgListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message message = convert(msg);
            if (message == null) {
                return;
            }
            for (NativeMsgListener listener : listeners) {
                listener.onHandleMsg(message);
            }
        }
    };

    public static NativeHandler getInstance() {
        if (instance == null) {
            synchronized (NativeHandler.class) {
                if (instance == null) {
                    instance = new NativeHandler();
                }
            }
        }
        return instance;
    }

    private NativeHandler() {
        NativeMediaPlayer.setNativeHandler(handler);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * A listener is held once however often it is added.
     */
    public void addHandleMsgListener(NativeMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeHandleMsgListener(NativeMsgListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns null for a 7827 whose text is not a JSON answer.
     */
    private static Message convert(Message msg) {
        Message message = Message.obtain();
        message.copyFrom(msg);
        switch (msg.what) {
            case 7827:
                if (msg.obj instanceof String) {
                    JniResponseBean bean = JniResponseBean.parse((String) msg.obj);
                    if (bean == null) {
                        return null;
                    }
                    message.obj = bean;
                }
                break;
            case 7826:
                if (!(msg.obj instanceof FrameSize)) {
                    message.obj = new FrameSize(msg.arg1, msg.arg2);
                }
                break;
            case 4615:
                if (!(msg.obj instanceof PostCurrTime)) {
                    message.obj = new PostCurrTime(msg.arg1, msg.obj == null ? null : String.valueOf(msg.obj));
                }
                break;
            default:
                break;
        }
        return message;
    }

    public interface NativeMsgListener {
        void onHandleMsg(Message msg);
    }
}
