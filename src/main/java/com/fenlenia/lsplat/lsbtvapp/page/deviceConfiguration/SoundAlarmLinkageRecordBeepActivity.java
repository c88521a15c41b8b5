/*
 * Records one short microphone clip, lets the user play it back, rename or delete it in a one-row
 * list, and uploads it to become a device setting. The record button first asks for the audio
 * permission; hasPermissionCanToDo then calls startRecord, the recorder listener writes each chunk
 * to a .pcm file, and stopRecord saves the clip through the view model and puts it in the list.
 * The upload button hands the file to deviceConfigViewModel, whose LiveData returns a URL that
 * onCreate's observer sends to deviceConfig.setting, and refresh then shows success and closes the
 * screen. isRecording, startRecordTime, audioMicRecord and outputStreamBak are shared by the
 * recorder callback, the one-second timer and the button handlers.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.device.RecordAudioViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.audio.AudioPlayUtils;
import com.fenlenia.lsplat.lsbtvapp.utils.audio.AudioRecordUtils;
import com.fenlenia.lsplat.work.data.model.AudioMicRecord;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 录制提示音
 */
public class SoundAlarmLinkageRecordBeepActivity extends BaseDeviceConfigActivity {
    /**
     * Starts the screen with no extras; nothing is shown until a clip is recorded here.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SoundAlarmLinkageRecordBeepActivity.class);
        context.startActivity(intent);
    }

    /**
     * Byte limit, 70 × 1024 = 71,680.
     */
    private static final long MAX_RECORD_SIZE = 70 * 1024;//70K
    /**
     * Cap in milliseconds; onAudioRecord compares the time since startRecordTime with it, so a
     * clip ends on the first chunk that arrives at or after 10,000 ms.
     */
    private static final long MAX_RECORD_TIME = 10*1000;//10秒


    /**
     * Holds at most one record, because stopRecord clears it before adding the new clip; index 0
     * is the clip that listen and upload use.
     */
    private final List<AudioMicRecord> audioMicRecordList = new ArrayList<>();

    private TextView noRecordingTextView;
    private TextView recordTimeTextView;
    private View recordTimeLayout;
    private AppCompatTextView recordBeepListenImageView;
    private AppCompatTextView recordBeepRecordImageView;
    private AppCompatTextView recordBeepUploadImageView;
    private RecyclerView recordBeepRecyclerview;
    // 音频播放器
    private AudioPlayUtils audioPlayUtils = new AudioPlayUtils();

    /**
     * Created on the first startRecord and reused afterwards, so the listener is attached only
     * once.
     */
    private AudioRecordUtils audioRecordUtils;

    private long recordSize = 0;
    /**
     * Wall-clock start of the current clip, used by the cap check, the on-screen timer and the
     * saved duration.
     */
    private long startRecordTime = 0;

    private RecordAudioViewModel recordAudioViewModel;

    /**
     * Set just before the permission request so hasPermissionCanToDo starts recording only when
     * the grant came from the record button.
     */
    private boolean isRequestRecordAudioPermission = false;
    /**
     * volatile because the recorder callback and the timer runnable read it while button handlers
     * and stopRecord change it.
     */
    private volatile boolean isRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_alarm_linkage_record_beep);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.record_a_beep);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        setSupportSpringScroll(false);
        initView();
        initViewModel();
        // LiveData hands its last value to a new observer, so isUploadAction is checked to ignore
        // any URL not produced by a tap on the upload button in this screen.
        deviceConfigViewModel.getUploadAudioLiveData().observe(this, url -> {
            dismissLoading();
            if (!isUploadAction) {
                return;
            }
            isUploadAction = false;
            // A null or empty URL means the upload gave no address; loading is already dismissed
            // and no setting is sent.
            if (!TextUtils.isEmpty(url)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("defAudio", url);
                    showLoading();
                    // The URL goes out under the defAudio key, and loading stays shown while the
                    // reply to this setting is pending.
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483543, jsonObject.toString());
                } catch (Exception ignore) {
                }
            }
        });
    }

    private void initView() {
        recordBeepRecyclerview = findViewById(R.id.record_beep_recyclerview);
        noRecordingTextView = findViewById(R.id.no_recording);
        recordTimeTextView = findViewById(R.id.record_time);
        recordTimeLayout = findViewById(R.id.record_time_layout);
        recordBeepListenImageView = findViewById(R.id.record_beep_listen);
        recordBeepRecordImageView = findViewById(R.id.record_beep_record);
        recordBeepUploadImageView = findViewById(R.id.record_beep_upload);
        // Listen and upload stay disabled until notifyListChanged finds a record.
        recordBeepListenImageView.setEnabled(false);
        recordBeepUploadImageView.setEnabled(false);

        // Player callbacks keep the listen button's activated state in step with playback, so its
        // next tap knows whether to stop or to play.
        audioPlayUtils.setListener(new AudioPlayUtils.PlayListener() {
            @Override
            public void onPlayStart() {
                recordBeepListenImageView.setActivated(true);
            }

            @Override
            public void onPlayEnd() {
                recordBeepListenImageView.setActivated(false);
            }

            @Override
            public void onPlayError() {
                recordBeepListenImageView.setActivated(false);
            }
        });
        recordBeepListenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activated means playing, so a tap stops; otherwise it plays the .pcm file whose
                // name comes from the first record's time.
                if (v.isActivated()) {
                    audioPlayUtils.stop();
                    v.setActivated(false);
                } else {
                    if (audioMicRecordList.size() > 0 && audioMicRecordList.get(0) != null) {
                        v.setActivated(true);
                        audioPlayUtils.play(getPcmFile(audioMicRecordList.get(0).getTime()).getAbsolutePath());
                    }
                }
            }
        });
        recordBeepUploadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload needs a record and a loaded device config; the result returns through the
                // observer registered in onCreate.
                if (audioMicRecordList.size() > 0 && audioMicRecordList.get(0) != null && deviceConfig != null) {
                    File file = getPcmFile(audioMicRecordList.get(0).getTime());

                    showLoading();
                    isUploadAction = true;
                    deviceConfigViewModel.uploadAudioFile(file.getAbsolutePath());
                }
            }
        });

        recordBeepRecordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activated means a recording is running, so the tap stops it; otherwise recording
                // starts only from the permission callback.
                if (v.isActivated()) {
                    stopRecord();
                } else {
                    isRequestRecordAudioPermission = true;
                    requestPermissionsIml(Manifest.permission.RECORD_AUDIO, getString(R.string.voice_permi));
                }
            }
        });

        // Rows are inflated with a null parent and so carry no layout params; this default makes
        // each row full width and as tall as its content.
        recordBeepRecyclerview.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        recordBeepRecyclerview.setAdapter(new Adapter());
    }


    @Override
    protected void initViewModel() {
        super.initViewModel();
        recordAudioViewModel = ViewModelProviders.of(this).get(RecordAudioViewModel.class);
    }

    @Override
    public void refresh() {
        super.refresh();
        showMessage(R.string.set_success);
        finish();
    }

    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        if (isRequestRecordAudioPermission) {
            isRequestRecordAudioPermission = false;
            dismissLoading();
            // The permission is checked again, so a denied request never reaches startRecord.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                startRecord();
            }
        }
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/video/audio-alarm";
    }

    @Override
    public void showContent() {

    }

    /**
     * Receives raw chunks from the recorder. Once isRecording is false or no record exists, it
     * closes the file instead of writing, which is how the file gets closed after a manual stop.
     */
    private AudioRecordUtils.OnAudioRecordListener audioRecordListener = new AudioRecordUtils.OnAudioRecordListener() {
        @Override
        public void onAudioRecord(byte[] data) {
            if (!isRecording || audioMicRecord == null) {
                KLog.d("debug onAudioRecord top return isRecording = %s", isRecording);
                stopWrite();
                return;
            }

            try {
                // The file is opened on the first chunk, named from the record's time with a .pcm
                // suffix, so each new clip starts a new file.
                if (outputStreamBak == null) {
                    outputStreamBak = new FileOutputStream(getPcmFile(audioMicRecord.getTime()));
                }
                outputStreamBak.write(data);
                // Flushing after every chunk keeps the file's contents current for playback and
                // upload.
                outputStreamBak.flush();
            } catch (Exception e) {
                stopWrite();
                stopRecord();
                return;
            }

            // Stop automatically once the maximum recording time is reached
            if (System.currentTimeMillis() - startRecordTime >= MAX_RECORD_TIME) {
                KLog.d("debug onAudioRecord recordSize return isRecording = %s", isRecording);
                // After this, stopRecord clears isRecording, so any later chunk hits the guard
                // above instead of reopening the file.
                stopWrite();
                stopRecord();
            }
        }
    };

    private AudioMicRecord audioMicRecord;

    private OutputStream outputStream = null;
    /**
     * Stream the recorder callback writes to; null before the first chunk and again after
     * stopWrite.
     */
    private OutputStream outputStreamBak = null;

    /**
     * Called on the main thread, the flush and close run on a new thread so file I/O stays off the
     * UI thread; from any other thread they run inline. Each stream is set to null after closing,
     * so the next clip opens a fresh file, and close errors are ignored.
     */
    public void stopWrite() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                        }
                        outputStream = null;
                    }

                    if (outputStreamBak != null) {
                        try {
                            outputStreamBak.flush();
                            outputStreamBak.close();
                        } catch (IOException e) {
                        }
                        outputStreamBak = null;
                    }
                }
            }).start();
        } else {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                }
                outputStream = null;
            }
            if (outputStreamBak != null) {
                try {
                    outputStreamBak.flush();
                    outputStreamBak.close();
                } catch (IOException e) {
                }
                outputStreamBak = null;
            }
        }
    }

    /**
     * Besides the .pcm file written by the callback, an empty .g711u file with the same time stamp
     * is created and stored as the record's path. The default name is the record_file string plus
     * list size + 1, so with an empty list the suffix is 1.
     */
    private void startRecord() {
        // Set before the recorder starts so its first chunks pass the callback's guard.
        isRecording = true;
        if (audioRecordUtils == null) {
            audioRecordUtils = new AudioRecordUtils();
            audioRecordUtils.setListener(audioRecordListener);
        }
        recordSize = 0;

        long time = System.currentTimeMillis();
        File file = getG711uFile(time);
        try {
            file.createNewFile();
        } catch (IOException ignore) {
        }

        audioMicRecord = new AudioMicRecord();
        audioMicRecord.setTime(time);
        audioMicRecord.setDeviceMask("");
        audioMicRecord.setPath(file.getAbsolutePath());
        audioMicRecord.setName(getString(R.string.record_file) + (audioMicRecordList.size() + 1));

        // Taken just before the recorder starts, so setup time is not counted toward the 10-second
        // cap.
        startRecordTime = System.currentTimeMillis();
        audioRecordUtils.start();

        recordBeepRecordImageView.setActivated(true);

        // The first tick comes one second after the start, and the timer then reposts itself every
        // second.
        recordBeepRecyclerview.postDelayed(timer, 1000L);
    }

    private File getG711uFile(long time) {
        String dir = FileManager.getRecordFileDir();
        String name = time + ".g711u";
        return new File(dir, name);
    }

    /**
     * Shares its base name with getG711uFile; a time of 1000 gives 1000.pcm beside 1000.g711u in
     * the record directory.
     */
    private File getPcmFile(long time) {
        String dir = FileManager.getRecordFileDir();
        String name = time + ".pcm";
        return new File(dir, name);
    }

    /**
     * Clears isRecording, cancels the timer and stops the recorder, then saves the clip with
     * duration = now − startRecordTime. A stop at the cap gives about 10,000 ms, shown as
     * 00:00:10. The view update goes through runOnUiThread because this can also be called from
     * the recorder callback.
     */
    private void stopRecord() {
        isRecording = false;
        recordBeepRecyclerview.removeCallbacks(timer);
        if (audioRecordUtils != null) {
            audioRecordUtils.stop();
            if (audioMicRecord != null) {
                long duration = System.currentTimeMillis() - startRecordTime;
                audioMicRecord.setDuration(duration);
                recordAudioViewModel.insertAudioMicRecord(audioMicRecord);
                // Clearing first keeps the list at one entry, so listen and upload always use the
                // newest clip.
                audioMicRecordList.clear();
                audioMicRecordList.add(audioMicRecord);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordTimeTextView.setText("00:00:00");
                        recordBeepRecordImageView.setActivated(false);
                        recordBeepRecyclerview.getAdapter().notifyDataSetChanged();
                        notifyListChanged();
                    }
                });
            }
        }
    }

    /**
     * Each row shows one record's name and duration; rows are tagged with their position so the
     * listeners in ViewHolder can find the record.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(SoundAlarmLinkageRecordBeepActivity.this, R.layout.item_record_beep, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // The tags are refreshed on every bind, because the click listeners are set once per
            // holder and read the position from the tag at click time.
            holder.itemView.setTag(position);
            holder.editView.setTag(position);
            holder.deleteView.setTag(position);
            // Duration is shown through formatTime, so 9,500 ms appears as 00:00:09.
            holder.durationTextView.setText(formatTime(audioMicRecordList.get(position).getDuration()));
            holder.nameTextView.setText(audioMicRecordList.get(position).getName());
        }

        @Override
        public int getItemCount() {
            return audioMicRecordList.size();
        }
    }


    /**
     * Holds a row's views and sets their edit and delete listeners once, when the holder is
     * created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View editView;
        private TextView durationTextView;
        private TextView nameTextView;
        View deleteView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            editView = itemView.findViewById(R.id.edit);
            durationTextView = itemView.findViewById(R.id.time);
            nameTextView = itemView.findViewById(R.id.name);
            deleteView = itemView.findViewById(R.id.delete);

            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    if (object instanceof Integer) {
                        int position = (Integer) object;
                        // Kept in a field because the dialog and its listener are built once and
                        // reused; the listener reads this field, not a value captured at creation.
                        editNamePosition = position;
                        if (nameEditValueDialogFragment == null) {
                            nameEditValueDialogFragment = new EditValueDialogFragment();
                            // Names are limited to 32 characters.
                            nameEditValueDialogFragment.setMaxInputLength(32);
                            nameEditValueDialogFragment.setEditTextHint("");
                            nameEditValueDialogFragment.setTitle(getString(R.string.set_record_name));
                            nameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                                @Override
                                public boolean onEditValue(String value) {
                                    // Empty input leaves the old name in place.
                                    if (!TextUtils.isEmpty(value)) {
                                        audioMicRecordList.get(editNamePosition).setName(value);
                                        recordBeepRecyclerview.getAdapter().notifyItemChanged(editNamePosition);
                                    }
                                    return true;
                                }
                            });
                        }
                        // The default text is reset on every show so the dialog starts from the
                        // row being edited.
                        nameEditValueDialogFragment.setDefaultEditName(audioMicRecordList.get(position).getName());
                        nameEditValueDialogFragment.show(getSupportFragmentManager(), "set_record_name");
                    }
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    if (object instanceof Integer) {
                        int position = (Integer) object;
                        if (deleteWarningDialogFragment == null) {
                            deleteWarningDialogFragment = new WarningDialogFragment("", getString(R.string.delete_tips));
                            deleteWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                                @Override
                                public void onWarningDialogSure() {
                                    // The record is deleted through the view model and from the
                                    // list; notifyListChanged then disables listen and upload once
                                    // the list is empty.
                                    recordAudioViewModel.deleteAudioMicRecordItem(audioMicRecordList.get(position));
                                    audioMicRecordList.remove(position);
                                    recordBeepRecyclerview.getAdapter().notifyItemRemoved(position);
                                    notifyListChanged();
                                }
                            });
                        }
                        deleteWarningDialogFragment.show(getSupportFragmentManager(), "delete_tips");
                    }
                }
            });
        }
    }

    private EditValueDialogFragment nameEditValueDialogFragment;
    private int editNamePosition;
    private WarningDialogFragment deleteWarningDialogFragment;

    /**
     * While isRecording holds, it shows the elapsed time each second, so 3,200 ms reads 00:00:03,
     * and reposts itself; it shows zeros while the recorder reports no recording, and ends without
     * reposting once isRecording is false.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (!isRecording) {
                recordTimeTextView.setText("00:00:00");
                return;
            }
            KLog.d("debug record audio timer isRecording = %s", audioRecordUtils.isRecording());

            if (audioRecordUtils.isRecording()) {
                long currentTime = System.currentTimeMillis() - startRecordTime;
                recordTimeTextView.setText(formatTime(currentTime));
            } else {
                recordTimeTextView.setText("00:00:00");
            }
            recordBeepRecyclerview.postDelayed(timer, 1000);
        }
    };

    /**
     * The empty-list label and both buttons follow the list size, so they change together after a
     * record, rename or delete.
     */
    private void notifyListChanged() {
        noRecordingTextView.setVisibility(audioMicRecordList.size() > 0 ? View.GONE : View.VISIBLE);
        recordBeepListenImageView.setEnabled(audioMicRecordList.size() > 0);
        recordBeepUploadImageView.setEnabled(audioMicRecordList.size() > 0);
    }

    /**
     * Reads the whole file into one buffer sized by available() and encodes it without line
     * breaks; returns "" for a null file and null when opening or reading throws.
     */
    private String file2Base64(File file) {
        if (file == null) {
            return "";
        }
        FileInputStream inputFile = null;
        String result = null;
        try {
            inputFile = new FileInputStream(file);
            byte[] buffer = new byte[inputFile.available()];
            inputFile.read(buffer);
            result = Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and pads each value below 10 with a 0.
     * For example 3,725,000 ms gives 1 h, then 2 min, then 5 s, so 01:02:05; leftover milliseconds
     * are dropped and hours above 99 print more digits.
     */
    private String formatTime(long time) {
        long hour = TimeUnit.MILLISECONDS.toHours(time);
        time -= TimeUnit.HOURS.toMillis(hour);
        long minute = TimeUnit.MILLISECONDS.toMinutes(time);
        time -= TimeUnit.MINUTES.toMillis(minute);
        long second = TimeUnit.MILLISECONDS.toSeconds(time);

        StringBuilder stringBuilder = new StringBuilder();
        if (hour < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hour).append(":");
        if (minute < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(minute).append(":");

        if (second < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(second);
        return stringBuilder.toString();
    }

    /**
     * Set by the upload button and cleared by the upload observer, so only one URL per tap is
     * sent.
     */
    private boolean isUploadAction = false;

    @Override
    protected void onDestroy() {
        // A clip still recording is stopped and saved, then its file is closed, before the base
        // teardown runs; playback is stopped after that.
        if (isRecording) {
            stopRecord();
            stopWrite();
        }
        super.onDestroy();
        audioPlayUtils.stop();
    }
}
