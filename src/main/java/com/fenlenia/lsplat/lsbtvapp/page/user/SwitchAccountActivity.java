/*
 * Lets the user switch between saved accounts, or add a new one, from a vertical list. The
 * AccountViewModel supplies the saved accounts, which are copied into accountInfoList and rendered
 * with one extra "add account" row at the end. Tapping an account other than the one matching
 * AppWorkCore.accountUserId logs in again through LoginViewModel with that account's stored
 * credentials. Each login result refreshes the list, so the check mark is redrawn against the
 * current user id. The add row opens the login screen and closes this one.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.AccountViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccountActivity extends HsBaseActivity {

    /**
     * Opens this screen with no extras. All data is loaded in onCreate.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SwitchAccountActivity.class));
    }

    private LoginViewModel loginViewModel;
    private AccountViewModel accountViewModel;
    private RecyclerView recyclerView;
    /**
     * Holds the saved accounts in the order the view model delivered them. The adapter adds one
     * row after these.
     */
    private final List<AccountInfo> accountInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.change_account);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        recyclerView = findViewById(R.id.recycler_view);
        // Rows inflated with a null parent have no layout params, so these defaults make each row
        // full width with wrapped height.
        LinearLayoutManager manager = new LinearLayoutManager(this){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new Adapter());
        // LoginViewModel comes from the shared custom factory and AccountViewModel from the
        // default one. Both are scoped to this activity.
        loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(LoginViewModel.class);
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        loginViewModel.getLoginResult().observe(SwitchAccountActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loginResult) {
                // The result value is not inspected, so true, false and null all take this path.
                // The spinner is hidden 1500 ms later, posted through the list view, while the
                // rows are rebound at once against the current accountUserId.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                }, 1500);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        accountViewModel.getData().observe(SwitchAccountActivity.this, new Observer<List<AccountInfo>>() {
            @Override
            public void onChanged(List<AccountInfo> accountInfos) {
                dismissLoading();
                // The list is cleared before the null check, so a null delivery leaves the screen
                // with no rows at all, including the add row.
                accountInfoList.clear();
                if(null != accountInfos){
                    accountInfoList.addAll(accountInfos);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        showLoading();
        accountViewModel.getAllAccount();
    }

    class Adapter extends RecyclerView.Adapter{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Type 0 is an account row; any other type gets the add-account row.
            if(viewType == 0){
                View view = View.inflate(SwitchAccountActivity.this, R.layout.account_item, null);
                holder = new AccountViewHolder(view);
            }else {
                View view = View.inflate(SwitchAccountActivity.this, R.layout.add_account_item, null);
                holder = new BottomViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only account rows need binding. The add row's content and listener are fixed when
            // the holder is created.
            if(holder instanceof AccountViewHolder){
                AccountViewHolder accountViewHolder = (AccountViewHolder) holder;
                accountViewHolder.setData(position);
            }
        }

        @Override
        public int getItemCount() {
            // Three accounts give 4 rows, the last being the add row. With no accounts the count
            // stays 0, so the add row is not shown either.
            int size = accountInfoList.size();
            if(size > 0){
                size += 1;
            }else {
                size = 0;
            }
            return size;
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is type 1 and all others are type 0. For example, with 4 rows,
            // positions 0 to 2 are accounts and 3 is the add row.
            return position != (getItemCount() - 1)?0:1;
        }
    }

    class AccountViewHolder extends RecyclerView.ViewHolder{

        private ImageView headImageView;

        private TextView userNameTextView;

        private TextView accountTextView;

        private View chooseView;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            headImageView = itemView.findViewById(R.id.head_img);
            userNameTextView = itemView.findViewById(R.id.user_name);
            accountTextView = itemView.findViewById(R.id.user_email_account);
            chooseView = itemView.findViewById(R.id.choose_img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setData stores the bound position in the tag, so a recycled holder acts on
                    // the row it currently shows.
                    if (view.getTag() instanceof Integer) {
                        int pos = (int) view.getTag();
                        AccountInfo item = accountInfoList.get(pos);
                        if (TextUtils.equals(AppWorkCore.accountUserId, item.getUserId())) {
                            // 重复点击当前账号则不处理
                            return;
                        }
                        showLoading();
                        // Logs in with the stored account and password. The login result observer
                        // then hides loading and refreshes the rows.
                        loginViewModel.login(item.getAccount(), item.getPassword(), false, true);
                    }
                }
            });
        }

        public void setData(int pos){
            itemView.setTag(pos);
            AccountInfo item = accountInfoList.get(pos);
            // Shows the user name when it is present, otherwise the account string, so the title
            // is never left blank by an empty name.
            if(!TextUtils.isEmpty(item.getUserName())){
                userNameTextView.setText(item.getUserName());
            }else {
                userNameTextView.setText(item.getAccount());
            }
            accountTextView.setText(item.getAccount());
            // The check mark appears only on the row whose user id equals the current
            // AppWorkCore.accountUserId.
            boolean choose = TextUtils.equals(AppWorkCore.accountUserId, item.getUserId());
            chooseView.setVisibility(choose?View.VISIBLE:View.GONE);
            // Loads the account icon into the head image, and shows the default user image if the
            // load fails.
            Glide.with(SwitchAccountActivity.this).load(item.getIconUrl())
                    .error(R.mipmap.command_user_default)
                    .into(headImageView);
        }
    }

    class BottomViewHolder extends RecyclerView.ViewHolder{

        private View addAccountView;

        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);
            addAccountView = itemView.findViewById(R.id.add_account);
            addAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the login screen and finishes this one, so going back from login does
                    // not return to the switcher.
                    LoginActivity.start(SwitchAccountActivity.this);
                    SwitchAccountActivity.this.finish();
                }
            });
        }
    }
}
