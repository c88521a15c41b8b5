/*
 * Shows a dropdown of saved account names that contain what the user has typed. setData keeps a
 * filtered copy of the records, then each inputFilter call rebuilds the shared match list, sizes
 * the list view and refreshes the adapter. The adapter reads that same match list. Tapping a row
 * dismisses the popup and reports the account through the listener; the delete icon removes the
 * row locally and then reports it. setData must run before inputFilter, or no account can match.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.LoginRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginRecordPopupWindow {
    private Context context;
    private PopupWindow popupWindow;
    private LoginHistoryAdapter adapter;
    private List<LoginRecord> histories = new ArrayList<>();
    private List<String> localHistory  = new ArrayList<>();
    private LoginHistoryListener loginHistoryListener;
    private RecyclerView recyclerView;

    public LoginRecordPopupWindow(Context context, int width) {
        // Keeps the application context for later dp conversion and row inflation, while the popup
        // layout itself is inflated with the context passed in.
        this.context = context.getApplicationContext();
        View view = View.inflate(context, R.layout.dialog_login_history, null);
        recyclerView = view.findViewById(R.id.history_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new LoginHistoryAdapter();
        recyclerView.setAdapter(adapter);
        // The height only wraps content here; inputFilter sets the list height explicitly each
        // time it runs.
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setLoginHistoryListener(LoginHistoryListener loginHistoryListener) {
        this.loginHistoryListener = loginHistoryListener;
    }

    public void show(View anchor) {
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, 0, 0, Gravity.CENTER);
    }

    public boolean isShowing() {
        if (popupWindow != null)
            return popupWindow.isShowing();
        else return false;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * Returns true only when the trimmed text is non-blank, no saved account equals it exactly,
     * and at least one contains it. Blank input or an exact match returns false before the list
     * height and adapter are touched.
     */
    public boolean inputFilter(String str) {
        localHistory.clear();
        str = str.trim();
        if (TextUtils.isEmpty(str))
            return false;
        Iterator<LoginRecord> it = histories.iterator();
        while (it.hasNext()) {
            LoginRecord record = it.next();
            // An exact match ends the search, so typing a full saved account yields no
            // suggestions.
            if (record.getAccount().equals(str)) {
                return false;
            }
            if (record.getAccount().contains(str))
                localHistory.add(record.getAccount());
        }

        if (adapter != null) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            // Each row counts as 40dp, capped at 160dp so more rows scroll: 3 matches give 120dp,
            // and 6 matches give 160dp.
            if (localHistory.size() > 4) {
                layoutParams.height = SizeUtil.dp2px(160, context);
            } else {
                layoutParams.height = SizeUtil.dp2px(localHistory.size() * 40, context);
            }
            recyclerView.setLayoutParams(layoutParams);
            adapter.notifyDataSetChanged();
        }
        return localHistory.size() > 0;
    }

    /**
     * Replaces the stored records, skipping nulls and keeping only records whose login type is
     * "account_login". The list itself must not be null, because iterating it would throw.
     */
    public void setData(List<LoginRecord> list) {
        histories.clear();
        for (LoginRecord r : list) {
            if (r == null) {
                continue;
            }
            if ("account_login".equals(r.getLoginType())) {
                histories.add(r);
            }
        }
    }

    public interface LoginHistoryListener {
        void deleteItem(String str);
        void clickItem(String str);
    }

    class LoginHistoryAdapter extends RecyclerView.Adapter<LoginHistoryAdapter.ViewHolder> {

        @NonNull
        @Override
        public LoginHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(context).inflate(R.layout.login_history_item, parent, false);
            return new ViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each row's views are tagged with the account string, so the click handlers read the
            // account from the view and not from a captured position.
            holder.localeText.setText(localHistory.get(position));
            holder.delImg.setTag(localHistory.get(position));
            holder.layout.setTag(localHistory.get(position));
            holder.delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loginHistoryListener != null) {
                        Object object = view.getTag();
                        if (object instanceof String) {
                            // Finds the row index of the tagged account so the removal can be
                            // animated, then drops it from the match list before telling the
                            // listener.
                            int pos = 0;
                            for (int i = 0; i < localHistory.size(); i++) {
                                if (localHistory.get(i).equals(object))
                                    pos = i;
                            }
                            localHistory.remove(object);
                            notifyItemRemoved(pos);
                            loginHistoryListener.deleteItem((String) object);
                        }
                    }

                }
            });
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup closes before the click is reported, whether or not a listener is
                    // set.
                    popupWindow.dismiss();
                    if (loginHistoryListener != null) {
                        Object object = view.getTag();
                        if (object instanceof String)
                            loginHistoryListener.clickItem((String) object);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return localHistory.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView localeText;
            ImageView delImg;
            LinearLayout layout;

            public ViewHolder(View view) {
                super(view);
                localeText = view.findViewById(R.id.str);
                delImg = view.findViewById(R.id.del);
                layout = view.findViewById(R.id.history_layout);
            }
        }
    }
}
