/*
 * Shows a single-choice list of alarm sound types for a device and sends the chosen type back
 * through the inherited deviceConfig. onCreate fills dataList with string resource IDs, and the
 * adapter uses each ID as both the row's view type and its label. showContent turns the device's
 * current code into a resource ID and moves choosePosition to it. A tap on a non-header row moves
 * choosePosition and posts a setting request whose code is rebuilt from the row's array index.
 * Codes of 100 and up select audioAlarmTypeArray (code minus 100), and lower codes index
 * audioTypeArray directly.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundAlarmLinkageSoundTypeActivity extends BaseDeviceConfigActivity {

    private RecyclerView recyclerView;
    private final List<Integer> dataList = new ArrayList<>();
    private final int[] audioAlarmTypeArray = {R.string.beep_sound, R.string.barking, R.string.police_car_whistle};
    private final int[] audioTypeArray = {
            R.string.private_area, R.string.warning_area,
            R.string.monitoring_area, R.string.welcome_audio,
            R.string.deep_water_warning, R.string.dangerous_zone,
            R.string.valuable_objects, R.string.high_and_low_warning,
            R.string.customize
    };
    /**
     * The default 5 is the dataList index of private_area, the first audioTypeArray entry, so that
     * row shows as chosen until showContent reads the device value.
     */
    private int choosePosition = 5;

    public static void start(Context context) {
        Intent intent = new Intent(context, SoundAlarmLinkageSoundTypeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_alarm_linkage_sound_type);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.sound_type);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        if (null != getNestedScrollView()) {
            getNestedScrollView().setFillViewport(true);
        }
        // The order of these adds fixes the positions: header at 0, alarm sounds at 1 to 3, a
        // second header at 4, and audio types at 5 to 13. The default choosePosition relies on
        // this layout.
        dataList.add(R.string.warning_sound);
        for (int audioAlarmType : audioAlarmTypeArray) {
            dataList.add(audioAlarmType);
        }
        dataList.add(R.string.beep);
        for (int audioType : audioTypeArray) {
            dataList.add(audioType);
        }
        initView();
        initViewModel();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        // Rows are inflated with a null parent and so carry no layout params; RecyclerView then
        // asks the layout manager for defaults, and this override makes each row fill the list's
        // width instead of wrapping its content.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new Adapter());
    }

    @Override
    public void showContent() {
        if (null == deviceConfig) {
            return;
        }
        // Reads the whole attribute as JSON text for this config key; a null or empty result
        // returns early and keeps the current selection.
        String json = deviceConfig.querySubAttr(-2147483543, "all");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONObject audioTypeObject = object.optJSONObject("audio_type");
            int current = audioTypeObject.optInt("current");
            int res = R.string.private_area;
            // Values above 10 are alarm sounds offset by 100, so 101 gives audioAlarmTypeArray[1]
            // (barking) and 3 gives audioTypeArray[3] (welcome_audio). Any exception from parsing
            // or indexing is swallowed by the catch and leaves choosePosition unchanged.
            if (current > 10) {
                res = audioAlarmTypeArray[Math.max(0, (current - 100))];
            } else {
                res = audioTypeArray[current];
            }
            // Linear search for the row that shows res; the first match wins, and if nothing
            // matches the previous choosePosition stays.
            for (int i = 0; i < dataList.size(); i++) {
                if (res == dataList.get(i)) {
                    choosePosition = i;
                    break;
                }
            }
            // A full refresh is used here because the previously chosen row is unknown and both it
            // and the new row must be redrawn.
            if (null != recyclerView.getAdapter()) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/video/audio-alarm";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Returning the resource ID as the view type lets onCreateViewHolder tell header rows
            // from choice rows by comparing against beep and warning_sound.
            return dataList.get(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            // The two header rows use the title layout, which may lack choose_status; that is why
            // ViewHolder and onBindViewHolder allow a null chooseStatusImageView.
            if (viewType == R.string.beep || viewType == R.string.warning_sound) {
                view = View.inflate(SoundAlarmLinkageSoundTypeActivity.this, R.layout.audio_link_type_item_title, null);
            } else {
                view = View.inflate(SoundAlarmLinkageSoundTypeActivity.this, R.layout.audio_link_type_item, null);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The position is stored as the row's tag so the click listener, created once per
            // holder, knows which row was tapped; rebinding updates the tag when holders are
            // recycled.
            holder.itemView.setTag(position);
            holder.itemView.setEnabled(true);
            holder.nameAppCompatTextView.setEnabled(true);
            holder.nameAppCompatTextView.setText(dataList.get(position));
            if (null != holder.chooseStatusImageView) {
                holder.chooseStatusImageView.setVisibility(position == choosePosition ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameAppCompatTextView;
        ImageView chooseStatusImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameAppCompatTextView = itemView.findViewById(R.id.name);
            // For layouts without choose_status, findViewById returns null, so the field stays
            // null and onBindViewHolder skips the check mark.
            try {
                chooseStatusImageView = itemView.findViewById(R.id.choose_status);
            } catch (Exception e) {
                chooseStatusImageView = null;
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int position = (Integer) v.getTag();
                        int data = dataList.get(position);
                        // Taps on the already chosen row or on a header row are ignored; only the
                        // remaining rows move the check mark and send a request.
                        if (position == choosePosition) {
                            return;
                        }
                        if (data == R.string.beep || data == R.string.warning_sound) {
                            return;
                        }
                        int preChoosePosition = choosePosition;
                        choosePosition = position;
                        // Only the old and new rows are redrawn, so just their check marks change.
                        recyclerView.getAdapter().notifyItemChanged(preChoosePosition);
                        recyclerView.getAdapter().notifyItemChanged(choosePosition);
                        // Posted so the request runs after the click and redraw. For example,
                        // tapping barking stops the first loop at 1 and sends {"type":101}.
                        // Tapping monitoring_area runs the first loop to its end, then resets the
                        // counter and stops at 2 in audioTypeArray, sending {"type":2}.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int dataVal = 0;
                                    boolean notFindAudioAlarmType = true;
                                    for (int audioAlarmType : audioAlarmTypeArray) {
                                        if (data == audioAlarmType) {
                                            notFindAudioAlarmType = false;
                                            break;
                                        }
                                        dataVal++;
                                    }
                                    if (notFindAudioAlarmType) {
                                        dataVal = 0;
                                        for (int audioType : audioTypeArray) {
                                            if (data == audioType) {
                                                notFindAudioAlarmType = false;
                                                break;
                                            }
                                            dataVal++;
                                        }
                                    } else {
                                        dataVal += 100;
                                    }

                                    if (!notFindAudioAlarmType) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("type", dataVal);
                                        // The loading indicator and the inherited
                                        // isWaitSettingBack flag are set before the request goes
                                        // out, so the reply is treated as the answer to this
                                        // setting.
                                        showLoading();
                                        isWaitSettingBack = true;
                                        deviceConfig.setting(-2147483543, jsonObject.toString());
                                    }
                                } catch (JSONException ignored) {
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
