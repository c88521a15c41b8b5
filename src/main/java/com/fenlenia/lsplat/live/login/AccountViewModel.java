/*
 * Builds the list of saved accounts that have a stored password, then fills in profile data from a
 * server reply. getAllAccount runs as a task posted to AppCoreIml. It reads the login history,
 * fills accountInfoList and accountInfoMap keyed by account, and sends request 20055 with the
 * account names. The onResponse of data handles the reply with what 20055: it looks up each
 * returned user_name in the map, sets icon, nickname and id, and emits a copy of the list. Both
 * collections are touched only while holding the accountInfoList lock. Empty history and failures
 * emit an empty list.
 */
package com.fenlenia.lsplat.live.login;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.work.data.model.AccountInfo;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountViewModel extends BaseViewModel {

    /**
     * Keeps login-history order, and the emitted list follows this order.
     */
    private final List<AccountInfo> accountInfoList = new ArrayList<>();
    /**
     * Lets reply items be matched to list entries by account name without scanning the list.
     */
    private final Map<String, AccountInfo> accountInfoMap = new HashMap<>();

    private BaseLiveData<List<AccountInfo>> data = new BaseLiveData<List<AccountInfo>>() {
        @Override
        public void onResponse(int what, int code, String result) {
            super.onResponse(what, code, result);
            // Only replies to request 20055 are handled, and other what values leave the value
            // unchanged.
            if(20055 == what) {
                if(code == 0) {
                    try {
                        JSONArray dataJA = new JSONObject(result).optJSONArray("data");
                        if(dataJA != null && dataJA.length() > 0) {
                            synchronized (accountInfoList) {
                                for(int i = 0; i < dataJA.length(); i++) {
                                    JSONObject itemJO = dataJA.optJSONObject(i);
                                    String userName = itemJO.optString("user_name");
                                    // Reply items whose user_name was not sent are not in the map
                                    // and are skipped.
                                    AccountInfo accountInfo = accountInfoMap.get(userName);
                                    if(accountInfo != null) {
                                        String userImg = itemJO.optString("user_img");
                                        accountInfo.setIconUrl(userImg);
                                        accountInfo.setUserName(itemJO.optString("nickname"));
                                        accountInfo.setUserId(itemJO.optString("user_id"));
                                    }
                                }
                                // Emits a copy of the list built in getAllAccount. Entries with no matching
                                // response item keep only account and password.
                                setValue(new ArrayList<>(accountInfoList));
                            }
                            // Returning here skips the empty-list fallback, so the fallback runs
                            // only for a non-zero code, a parse error, or a missing or empty data
                            // array.
                            return;
                        }
                    } catch (Exception ignored) {

                    }

                }

                setValue(new ArrayList<>());

            }

        }
    };

    public LiveData<List<AccountInfo>> getData() {
        return data;
    }

    public void getAllAccount() {
        // Results reach observers through postValue or the request callback, never as a return
        // value.
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<LoginRecord> records = DBAction.getInstance().getLoginHistory(4);
                synchronized (accountInfoList) {
                    // Clearing both collections before refilling means a reply can match only
                    // accounts from the latest call.
                    accountInfoList.clear();
                    accountInfoMap.clear();

                    if(records != null && records.size() > 0) {
                        try {
                            JSONObject paramsJO = new JSONObject();
                            JSONArray accountJA = new JSONArray();

                            for(LoginRecord record : records) {
                                // Records without a saved password are skipped, so they appear
                                // neither in the list nor in user_names.
                                if(TextUtils.isEmpty(record.getPassword())) {
                                    continue;
                                }

                                AccountInfo accountInfo = new AccountInfo();
                                accountInfo.setAccount(record.getAccount());
                                accountInfo.setPassword(record.getPassword());

                                accountInfoList.add(accountInfo);
                                // A repeated account name adds a second list entry but replaces
                                // the map entry, so only the later object receives profile data.
                                accountInfoMap.put(record.getAccount(), accountInfo);

                                accountJA.put(record.getAccount());
                            }

                            paramsJO.put("user_names", accountJA);
                            paramsJO.put("bv_one_pr_a_t_k", true);

                            // If every record was skipped, the request still goes out with an
                            // empty user_names array.
                            AppCoreIml.getInstance().exec(20055, paramsJO.toString());
                        } catch (Exception e) {
                            // Any JSON error while building the request emits an empty list
                            // instead.
                            data.postValue(new ArrayList<>());
                        }


                    } else {
                        data.postValue(new ArrayList<>());

                    }
                }

            }
        }, 1);
    }
}
