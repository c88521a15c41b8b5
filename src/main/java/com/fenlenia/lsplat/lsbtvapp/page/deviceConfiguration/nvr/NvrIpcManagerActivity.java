/*
 * Lists channel entries from nvrLocalChannelInfoList in a RecyclerView, one card per entry, with
 * 12dp of space below each card. Each card shows the name, a two-digit sequence number, IP,
 * protocol type and port. Each card's edit and delete views carry the row position as a tag. The
 * delete view builds a JSON request with action "delete" and the entry's channel and sends it
 * through deviceConfig.setting. The list starts empty, so the adapter shows no rows until entries
 * are added to it.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;
import com.fenlenia.lsplat.work.data.NvrLocalChannelInfo;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NvrIpcManagerActivity extends BaseDeviceConfigActivity {

    private RecyclerView recyclerView;
    private List<NvrLocalChannelInfo> nvrLocalChannelInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_nvr_ipc_manager);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.bind_ipc_dev);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        recyclerView = findViewById(R.id.recyclerview);
        // Rows are inflated with a null parent, so this default makes each card span the list's
        // width rather than wrap its content.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The 12dp bottom offset is applied to every item, including the last one.
                outRect.bottom = SizeUtil.dp2px(12F, NvrIpcManagerActivity.this);
            }
        });
        recyclerView.setAdapter(new Adapter());
        FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void showContent() {
        IDeviceConfig deviceConfig = this.deviceConfig;

    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/channel-list";
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(NvrIpcManagerActivity.this, R.layout.ipc_manager_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            NvrLocalChannelInfo nvrLocalChannelInfo = nvrLocalChannelInfoList.get(position);
            // Both action views carry the row position so their listeners, set once per holder,
            // can find the entry; rebinding refreshes the tags after recycling.
            holder.deleteView.setTag(position);
            holder.editorView.setTag(position);
            holder.ipcNameTextView.setText(nvrLocalChannelInfo.getChannelName());
            int index = position + 1;
            // Sequence numbers start at 1 and are zero-padded below 10, so position 0 shows "01"
            // and position 9 shows "10"; from 100 onward the number simply grows to three digits.
            holder.ipcNumberTextView.setText(index < 10 ? ("0" + index) : (index + ""));
            // Each detail line is the localized label, a colon, then the raw value from the entry.
            holder.ipTextView.setText(getString(R.string.ip) + ":" + nvrLocalChannelInfo.getIp());
            holder.protocolTextView.setText(getString(R.string.protocol_type) + ":" + nvrLocalChannelInfo.getProtocolType());
            holder.portTextView.setText(getString(R.string.port_str) + ":" + nvrLocalChannelInfo.getPort());
        }

        @Override
        public int getItemCount() {
            return nvrLocalChannelInfoList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView ipcNameTextView;
        private TextView ipcNumberTextView;
        private TextView ipTextView;
        private TextView protocolTextView;
        private TextView portTextView;

        private View editorView;
        private View deleteView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ipcNameTextView = itemView.findViewById(R.id.ipc_name);
            ipcNumberTextView = itemView.findViewById(R.id.ipc_number);
            ipTextView = itemView.findViewById(R.id.ipc_ip);
            protocolTextView = itemView.findViewById(R.id.ipc_protocol);
            portTextView = itemView.findViewById(R.id.ipc_port);

            editorView = itemView.findViewById(R.id.edit_ipc);
            deleteView = itemView.findViewById(R.id.delete_ipc);

            editorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int position = (int) v.getTag();
                    }
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only reacts when the tag is an Integer set by onBindViewHolder; the position
                    // indexes nvrLocalChannelInfoList to pick the channel to delete.
                    if (v.getTag() instanceof Integer) {
                        int position = (int) v.getTag();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("action", "delete");
                            json.put("channel", nvrLocalChannelInfoList.get(position).getChannel());
                        } catch (Exception ignored) {
                        }
                        // The request is sent under this config key whether or not the puts above
                        // succeeded; the list itself is not changed here.
                        deviceConfig.setting(-2147483531, json.toString());
                    }
                }
            });
        }
    }
}
