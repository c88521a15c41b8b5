/*
 * Edits which alarm outputs are linked to one event type, with the event's endpoint path passed in
 * the launch intent. showContent overrides a base-class hook: it reads the JSON stored under that
 * path, takes the linkOutPutValue string and reverses it into configData, one character per
 * output. The adapter shows one switch row per character. Toggling a switch writes '1' or '0' into
 * configData and sends the whole string back, reversed again, with a linkType chosen from the
 * path. deviceConfig, isWaitSettingBack and the loading calls come from BaseDeviceConfigActivity.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONException;
import org.json.JSONObject;

public class NewNvrChannelAlarmOutLinkActivity extends BaseDeviceConfigActivity {

    /**
     * Intent extra key for the endpoint path.
     */
    private static final String CONFIG_URL_KEY = "url_k_con";
    private RecyclerView recyclerView;

    /**
     * Endpoint path used as the sub-key for reading and also returned by deviceConfigUrl().
     */
    private String configUrl;

    /**
     * One character per output, where '1' means linked; stays null until a value has been parsed.
     */
    private char[] configData;

    public static void start(Context context, String url){
        Intent intent = new Intent(context,NewNvrChannelAlarmOutLinkActivity.class);
        intent.putExtra(CONFIG_URL_KEY,url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nvr_channel_alarm_out_link);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.alarm_output_linkage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = getIntent();
        if (intent.hasExtra(CONFIG_URL_KEY)){
            configUrl = intent.getStringExtra(CONFIG_URL_KEY);
        }
        // Without a path there is nothing to load, so the screen closes, and the return skips all
        // view setup.
        if (TextUtils.isEmpty(configUrl)){
            finish();
            return;
        }
        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows are inflated with no parent and so carry no layout params; this default
                // makes each row fill the width.
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves a 1dp gap below every row.
                outRect.bottom = SizeUtil.dip2px(1.0F,NewNvrChannelAlarmOutLinkActivity.this);
            }
        });
        recyclerView.setAdapter(new Adapter());
        initViewModel();
    }

    @Override
    public void showContent() {
        if (deviceConfig == null){
            return;
        }
        // JSON stored under the config attribute keyed by this event path.
        String json = deviceConfig.querySubAttr(-2147483539, configUrl);
        try {
            JSONObject object = new JSONObject(json);
            object.optInt("linkType");
            if (object.has("linkOutPutValue")) {
                String data = object.optString("linkOutPutValue");
                // A missing or empty value keeps any previously parsed configData.
                if (!TextUtils.isEmpty(data)){
                    data = data.trim();
                    // Example: "0011" becomes configData {'1','1','0','0'}, so row A-1 is switched
                    // on.
                    char[] dataInts = data.toCharArray();
                    // The device sends the outputs in reverse order
                    configData = new char[dataInts.length];
                    for (int i = 0; i < dataInts.length; i++) {
                        configData[i] = dataInts[dataInts.length - i - 1];
                    }
                    if (recyclerView.getAdapter() != null){
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    private void updateAlarmData(){
        // Nothing has been loaded, so there is nothing to send.
        if (configData == null) {
            return;
        }
        showLoading();
        isWaitSettingBack = true;
        JSONObject object = new JSONObject();
        try{
            // back in the device's order, the reverse of the rows
            object.put("linkOutPutValue",new StringBuilder(new String(configData)).reverse().toString());
            // linkType follows the path: motion 0, video-loss 1, video-cover 2, exception 3,
            // alarm-in 4; any other path sends no linkType.
            if (TextUtils.equals(configUrl,"/api/event/motion")){
                object.put("linkType", 0);
            }else if (TextUtils.equals(configUrl,"/api/event/video-loss")){
                object.put("linkType", 1);
            }else if (TextUtils.equals(configUrl,"/api/event/video-cover")){
                object.put("linkType", 2);
            } else if (TextUtils.equals(configUrl,"/api/event/exception")){
                object.put("linkType", 3);
            }else if (TextUtils.equals(configUrl,"/api/event/alarm-in")){
                object.put("linkType", 4);
            }
        }catch (Exception e){

        }
        // Sent under the same attribute id that showContent reads.
        deviceConfig.setting(-2147483539, object.toString());
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(NewNvrChannelAlarmOutLinkActivity.this,R.layout.nvr_alarm_out_link_item,null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Character item = configData[position];
            // Labels are 1-based, so position 0 shows "A-1".
            holder.configNameTextView.setText("A-" + (position + 1));
            // The position tag tells the shared switch listener which character a toggle belongs
            // to.
            holder.enableSwitchView.setTag(position);
            if (TextUtils.equals(item.toString(),"1")){
                holder.enableSwitchView.setCheckedStatus(true);
            }else{
                holder.enableSwitchView.setCheckedStatus(false);
            }

        }

        @Override
        public int getItemCount() {
            // Shows no rows until data has been parsed.
            return configData == null ? 0 : configData.length;
        }
    }

    @Override
    public String deviceConfigUrl() {
        return configUrl;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView configNameTextView;
        private MySwitchView enableSwitchView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            configNameTextView = itemView.findViewById(R.id.link_name);
            enableSwitchView = itemView.findViewById(R.id.switchview_item);
            // Registered once per holder and reads the index from the tag, so a recycled holder
            // writes to the row it currently shows; a tag that is not an Integer is ignored.
            enableSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.getTag() instanceof Integer){
                        int index = (int)buttonView.getTag();
                        configData[index] = (isChecked? '1':'0');
                        // Every single toggle sends the full output string at once.
                        updateAlarmData();
                    }
                }
            });
        }
    }
}
