/*
 * Shows the seven weekdays as a checklist so the caller can choose days to copy a schedule to. The
 * caller starts it through LAUNCHER with the source day index; that row is drawn with a grey check
 * and ignores taps. The selection is held in chooseUtils. Leaving through the title back arrow or
 * the back key returns a non-empty selection as an integer list with RESULT_OK, and an empty
 * selection returns nothing.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;

import java.util.ArrayList;
import java.util.List;

public class AlarmInputDetectionPeriodCopyActivity extends HsBaseActivity {

    private static final String WEEK_DAY_KEY = "week_day_k";

    /**
     * parseResult ignores resultCode and returns null whenever the result has no list extra, for
     * example after backing out with nothing selected.
     */
    public static  ActivityResultContract<Integer, List<Integer>> LAUNCHER = new ActivityResultContract<Integer, List<Integer>>() {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @Nullable Integer integer) {
            Intent intent = new Intent(context, AlarmInputDetectionPeriodCopyActivity.class);
            intent.putExtra(WEEK_DAY_KEY, integer);
            return intent;
        }

        @Override
        public List<Integer> parseResult(int resultCode, @Nullable Intent intentResult) {
            if (intentResult != null && intentResult.hasExtra(WEEK_DAY_KEY)) {
                return intentResult.getIntegerArrayListExtra(WEEK_DAY_KEY) ;
            }
            return null;
        }
    };

    private RecyclerView recyclerView;

    /**
     * Index 0 to 6 of the source day; it stays 0 if the launch extra is missing.
     */
    private int currentWeekDay = 0;

    private ChooseUtils chooseUtils = new ChooseUtils();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_input_detection_period_copy);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.copy_to);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen no result is set, so the caller's parseResult receives no
                // extra and gets null.
                if (chooseUtils.getChoosePosition().size() > 0) {
                    Intent intent = new Intent();
                    intent.putIntegerArrayListExtra(WEEK_DAY_KEY, (ArrayList<Integer>) chooseUtils.getChoosePosition());
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent.hasExtra(WEEK_DAY_KEY)) {
            currentWeekDay = intent.getIntExtra(WEEK_DAY_KEY, 0);
        }
        // Matches the seven rows the adapter returns.
        chooseUtils.setMaxLength(7);
        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.week_day_list);
        // Rows are inflated with a null parent and so have no layout params; this default makes
        // each row fill the list's width.
        LinearLayoutManager manager = new LinearLayoutManager(this) {

            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return  new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new Adapter());
    }


    @Override
    public void onBackPressed() {
        // Mirrors the title back arrow, so both exits return the same selection.
        if (chooseUtils.getChoosePosition().size() > 0) {
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra(WEEK_DAY_KEY, (ArrayList<Integer>) chooseUtils.getChoosePosition());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(AlarmInputDetectionPeriodCopyActivity.this,
                    R.layout.copy_week_item_layout, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The position is stored on the row so the click listener in ViewHolder can read it
            // back.
            holder.itemView.setTag(position);
            // DateUtils numbers days as Calendar does, starting with Sunday at 1, so position 0
            // shows Sunday and position 6 shows Saturday.
            holder.weekTextView.setText(DateUtils.getDayOfWeekString(position+1, DateUtils.LENGTH_MEDIUM));
            // The source day always shows the grey check, whatever chooseUtils holds for that
            // position.
            if (position == currentWeekDay) {
                holder.chooseImageView.setImageResource(R.mipmap.checkbox_check_ash);
            } else {
                holder.chooseImageView.setImageResource(chooseUtils.isChoose(position) ?
                        R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
            }


        }

        @Override
        public int getItemCount() {
            return 7;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView weekTextView;
        private ImageView chooseImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            weekTextView = itemView.findViewById(R.id.week_name);
            chooseImageView = itemView.findViewById(R.id.choose_status);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the source day are ignored; any other position goes to
                    // chooseUtils.action, and only that row is redrawn.
                    if (v.getTag() instanceof Integer) {
                        int position = (int) v.getTag();
                        if (position == currentWeekDay) {
                            return;
                        }
                        chooseUtils.action(position);
                        recyclerView.getAdapter().notifyItemChanged(position);
                    }
                }
            });
        }
    }
}
