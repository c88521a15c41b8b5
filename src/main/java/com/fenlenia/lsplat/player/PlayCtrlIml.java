/*
 * Links a player screen to its players through the app's LocalBroadcastManager: commands go out as
 * "com.play.ctrl.action" broadcasts and reports come back as "com.play.report.status" broadcasts.
 * A report is handled only when its "report.status.mark" equals the mark given to the constructor.
 * All but one report kind also need a "reportHash" equal to the current player hash from
 * hsPlayerManager before they reach the state, error or info listener. Commands carry the same
 * mark and current hash so the receiving side can match them. init must run before reports arrive
 * and release undoes it, while the manager and listeners are set separately and the report
 * handlers and setResource skip their work when these are null.
 */
package com.fenlenia.lsplat.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.talroria.appbaselib.log.KLog;

import java.util.List;

/**
 * Package-private; the mark passed in ties this instance to one stream of reports and commands, so
 * several instances can share the same broadcast actions.
 */
class PlayCtrlIml implements IPlayCtrl {

    private PlayStatusListener playStatusListener;
    private HsPlayerManager hsPlayerManager;
    /**
     * Set once in the constructor; compared against each report's mark and sent as "ctrlMark" with
     * every command.
     */
    private int mark;
    private IPlayer.OnPlayerStateChangedListener onPlayerStateChangedListener;
    private HsMediaPlayerView.OnInfoListener onInfoListener;
    private IPlayer.OnErrorListener onErrorListener;

    public PlayCtrlIml(int code) {
        mark = code;
    }

    /**
     * Registers a new receiver each time it runs and keeps only the latest in the field, so call
     * it once; release unregisters only the receiver held here.
     */
    void init() {
        playStatusListener = new PlayStatusListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.play.report.status");
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).registerReceiver(playStatusListener, intentFilter);
    }


    /**
     * Each report kind below is checked independently rather than with else branches, so one
     * intent carrying several extras fires several callbacks, in the order written.
     */
    class PlayStatusListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            /*only handle reports addressed to this controller*/
            if (!intent.hasExtra("report.status.mark")) {
                return;
            }
            // A missing mark returns above; a present mark that differs, such as 3 when this
            // instance was built with 5, drops the whole intent.
            int tmpCode = intent.getIntExtra("report.status.mark", 0);
            if (tmpCode != mark) {
                return;
            }

            // checkPlayingOrLoading runs whenever a manager is set, before and regardless of the
            // hash comparison; only the status and error reports make this call.
            if (intent.hasExtra("currentStatus") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    hsPlayerManager.checkPlayingOrLoading();
                    // Reports from any player other than the current one are ignored: reportHash
                    // 123 against a current hash of 456 delivers nothing.
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        if (null != onPlayerStateChangedListener) {
                            // Because hasExtra was checked, the default 0 is returned only if the
                            // extra holds a non-int value.
                            int tStatus = intent.getIntExtra("currentStatus", 0);
                            onPlayerStateChangedListener.onPlayerStateChange(tStatus);
                        }
                    }
                }
            }

            if (intent.hasExtra("playError") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    hsPlayerManager.checkPlayingOrLoading();
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        if (null != onErrorListener) {
                            int tErrorCode = intent.getIntExtra("playError", 0);
                            int tCtrlCode = intent.getIntExtra("ctrlError", 0);
                            // The first argument is always null here; the error code and the
                            // optional "ctrlError" code, which falls back to 0 when absent, come
                            // from the intent.
                            onErrorListener.onError(null, tErrorCode, tCtrlCode);
                        }
                    }
                }
            }

            // Unlike the status and error reports, the remaining reports do not call
            // checkPlayingOrLoading.
            if (intent.hasExtra("supportStream") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        // getStringExtra yields null when the extra is not a String, and that null
                        // is passed on to liveStreamInfo.
                        String stream = intent.getStringExtra("supportStream");
                        if (null != onInfoListener) {
                            onInfoListener.liveStreamInfo(stream);
                        }
                    }
                }
            }

            if (intent.hasExtra("currentStream") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        int currentStatus = intent.getIntExtra("currentStream", 2);
                        if (null != onInfoListener) {
                            onInfoListener.liveCurrentStreamInfo(currentStatus);
                        }
                    }
                }
            }

            if (intent.hasExtra("recordTimeKey") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        long tPlaybackTime = intent.getLongExtra("recordTimeKey", 0L);
                        if (null != onInfoListener) {
                            onInfoListener.startRecordTime(tPlaybackTime);
                        }
                    }
                }
            }


            if (intent.hasExtra("recordTypeKey") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        int tRecordType = intent.getIntExtra("recordTypeKey", 0);
                        if (null != onInfoListener) {
                            onInfoListener.playbackFileType(tRecordType);
                        }
                    }
                }
            }


            if (intent.hasExtra("recordRateKey") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        int tRate = intent.getIntExtra("recordRateKey", 1);
                        if (null != onInfoListener) {
                            onInfoListener.rate(tRate);
                        }
                    }
                }
            }

            if (intent.hasExtra("playbackTime") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        // Falls back to the current wall-clock time in milliseconds, not 0, when
                        // the extra is not a long.
                        long tPlaybackTime = intent.getLongExtra("playbackTime", System.currentTimeMillis());
                        if (null != onInfoListener) {
                            onInfoListener.playbackProcess(tPlaybackTime);
                        }
                    }
                }
            }

            // The extra only signals that a search finished; the file list itself is read from the
            // matching player, not from the intent.
            if (intent.hasExtra("playbackFiles") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                KLog.d("debug live PlayCtrl playbackSearchRecordFiles hash = " + tHash);
                if (null != hsPlayerManager) {
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        if (null != onInfoListener) {
                            // When the manager finds no player for the hash,
                            // playbackSearchRecordFiles is still called, with null; a found player
                            // may also return a null list, which is passed on as is.
                            PlayerIml player = hsPlayerManager.getMediaPlayerByHashCode(tHash);
                            if (player != null) {
                                List files = player.gettVideoFiles();
                                KLog.d("debug live PlayCtrl playbackSearchRecordFiles hash = " + player.hashCode());
                                if (files != null) {
                                    KLog.d("debug live PlayCtrl playbackSearchRecordFiles size = " + files.size());
                                }
                                onInfoListener.playbackSearchRecordFiles(files);
                            } else {
                                onInfoListener.playbackSearchRecordFiles(null);
                            }
                        }
                    }
                }
            }

            // Filtered by mark only: no reportHash is needed, and the flag reaches the listener
            // whichever player sent it.
            if (intent.hasExtra("hasPlayingWindow")) {
                boolean hasPlayingWindow = intent.getBooleanExtra("hasPlayingWindow", false);
                if (null != onInfoListener) {
                    onInfoListener.hasPlayingWindow(hasPlayingWindow);
                }
            }

            // All three extras must be present; if devicePlatform is missing, the type is not
            // reported either.
            if (intent.hasExtra("deviceType") && intent.hasExtra("reportHash") && intent.hasExtra("devicePlatform")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        int deviceType = intent.getIntExtra("deviceType", 0);
                        int devicePlatform = intent.getIntExtra("devicePlatform", 0);
                        if (null != onInfoListener) {
                            onInfoListener.deviceTypeAndPlatform(deviceType, devicePlatform);
                        }
                    }
                }
            }

            if (intent.hasExtra("deviceAttr") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        String deviceAttr = intent.getStringExtra("deviceAttr");
                        if (null != onInfoListener) {
                            onInfoListener.deviceAttr(deviceAttr);
                        }
                    }
                }
            }

            if (intent.hasExtra("deviceMarkTag") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        String deviceMark = intent.getStringExtra("deviceMarkTag");
                        // "deviceTypeFl" is not required by the condition above and becomes 0 when
                        // absent.
                        int deviceTypeFlag = intent.getIntExtra("deviceTypeFl", 0);
                        if (null != onInfoListener) {
                            onInfoListener.deviceInfo(deviceMark, deviceTypeFlag);
                        }
                    }
                }
            }

            if (intent.hasExtra("screenshotFile") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        String file = intent.getStringExtra("screenshotFile");
                        if (null != onInfoListener) {
                            onInfoListener.screenshotFile(file);
                        }
                    }
                }
            }

            if (intent.hasExtra("recordFile") && intent.hasExtra("reportHash")) {
                int tHash = intent.getIntExtra("reportHash", 0);
                if (null != hsPlayerManager) {
                    if (hsPlayerManager.getCurrentPlayerHash() == tHash) {
                        String file = intent.getStringExtra("recordFile");
                        if (null != onInfoListener) {
                            onInfoListener.recordFile(file);
                        }
                    }
                }
            }


        }
    }

    /**
     * Does nothing when no manager has been set.
     */
    @Override
    public void setResource(PlayListItem itemList, int mode, boolean needStop) {
        if (null != hsPlayerManager) {
            hsPlayerManager.setResource(itemList, mode, needStop);
        }
    }


    /**
     * Returns the PlayListItem built by the manager, or null when no manager is set, so callers
     * must handle null.
     */
    @Override
    public PlayListItem setResource(List<? extends HSDevice> deviceList, int mode) {
        if (null != hsPlayerManager) {
            return hsPlayerManager.setResource(deviceList, mode);
        }
        return null;
    }


    /**
     * Fire-and-forget: the command goes out even with no manager, carrying ctrlHash 0 from
     * getCurrentHash, and no reply is awaited here.
     */
    @Override
    public void action(int action, int progress) {
        int tTargetHash = getCurrentHash();
        Intent intentAction = new Intent("com.play.ctrl.action");
        intentAction.putExtra("ctrlMark", mark);
        intentAction.putExtra("ctrlHash", tTargetHash);
        intentAction.putExtra("ctrlCmd", action);
        intentAction.putExtra("ctrlParams", progress);
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intentAction);
    }

    /**
     * Sends "ctrlParams" as 0 and the value in "long_ctrlParams", so receivers must read the long
     * extra for this variant.
     */
    @Override
    public void action(int action, long processLong) {
        int tTargetHash = getCurrentHash();
        Intent intentAction = new Intent("com.play.ctrl.action");
        intentAction.putExtra("ctrlMark", mark);
        intentAction.putExtra("ctrlHash", tTargetHash);
        intentAction.putExtra("ctrlCmd", action);
        intentAction.putExtra("ctrlParams", 0);
        intentAction.putExtra("long_ctrlParams", processLong);
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intentAction);
    }


    /**
     * Falls back to 0 when no manager is set; commands then carry ctrlHash 0.
     */
    private int getCurrentHash() {
        int hash = 0;
        if (null != hsPlayerManager) {
            hash = hsPlayerManager.getCurrentPlayerHash();
        }
        return hash;
    }


    public void setOnPlayerStateChangedListener(IPlayer.OnPlayerStateChangedListener onPlayerStateChangedListener) {
        this.onPlayerStateChangedListener = onPlayerStateChangedListener;
    }

    /**
     * Until this is set, hash-checked reports are dropped after the mark check and both
     * setResource calls do nothing.
     */
    public void setHsPlayerManager(HsPlayerManager hsPlayerManager) {
        this.hsPlayerManager = hsPlayerManager;
    }

    /**
     * Replacing the listener affects only reports received afterwards; a null listener silences
     * every info report, including hasPlayingWindow.
     */
    public void setOnInfoListener(HsMediaPlayerView.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    /**
     * Pairs with init; after it, no reports reach the listeners, though commands can still be
     * sent.
     */
    public void release() {
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).unregisterReceiver(playStatusListener);
    }
}
