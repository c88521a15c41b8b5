/*
 * Lets the user pick the app language from a list built from the language_arrays string resource,
 * and saves the choice only when the title bar's finish text is tapped. currentLanguagePosition is
 * the single piece of selection state: the adapter draws the check mark on the row whose index
 * equals it, row clicks move it locally, and the AppLanguageViewModel's LiveData sets it from the
 * stored language. onCreate shows a loading indicator and asks the view model for the current
 * language; the observer hides the indicator, rebinds the affected rows and scrolls the
 * NestedScrollView to the selected row. The row index is the value handed to setLanguage, so the
 * array order and the view model's position numbers have to agree.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.settings.AppLanguageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * <p>功能描述：语言设置</p>
 */
public class LanguageActivity extends HsBaseActivity {

    private RecyclerView recyclerView;

    private LanguageAdapter adapter;

    /**
     * Display names for the rows, loaded in onCreate; the row count and each row's text come from
     * this array, and an index into it is a language position.
     */
    private String[] languagesResourceList;

    private AppLanguageViewModel appLanguageViewModel;

    //当前语言
    private int currentLanguagePosition = 0;

    public static void start(Context context){
        Intent intent = new Intent(context, LanguageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.language);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.finish);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only place the choice reaches the view model; row clicks change
                // currentLanguagePosition alone, so leaving the screen any other way does not call
                // setLanguage from here.
                appLanguageViewModel.setLanguage(currentLanguagePosition);
                finish();
            }
        });
        // When the base layout provides a NestedScrollView, fillViewport stretches its content to
        // at least the viewport height.
        if (getNestedScrollView() != null) {
            getNestedScrollView().setFillViewport(true);
        }

        languagesResourceList = getResources().getStringArray(R.array.language_arrays);

        recyclerView = (RecyclerView) findViewById(R.id.language_recyclerView);
        // Nested scrolling is turned off so the outer NestedScrollView does the scrolling, which
        // is why scrollToPosition moves that view and not the RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);
        // Rows are inflated without a parent in onCreateViewHolder, so they carry no layout
        // params; RecyclerView then asks the layout manager for defaults, and this override makes
        // each row full width and as tall as its content.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LanguageAdapter();
        recyclerView.setAdapter(adapter);

        appLanguageViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(AppLanguageViewModel.class);

        appLanguageViewModel.getLanguageLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                dismissLoading();
                currentLanguagePosition = position;
                // The list first binds with position 0 checked; when the stored language is
                // another row, row 0 is rebound to drop its mark, e.g. a stored 2 rebinds rows 0
                // and 2.
                if(currentLanguagePosition != 0){
                    adapter.notifyItemChanged(0);
                }
                adapter.notifyItemChanged(currentLanguagePosition);
                scrollToPosition(currentLanguagePosition);
            }
        });

        // The loading indicator stays until the LiveData delivers a value; in this screen only the
        // observer calls dismissLoading.
        showLoading();
        appLanguageViewModel.getCurrentLanguage();

    }

    /**
     * 自动定位在列表某个位置
     * @param position
     */
    private void scrollToPosition(int position){
        // getChildAt indexes the currently attached children, so before layout has added the rows
        // it returns null and no scroll happens.
        if (getNestedScrollView() == null || recyclerView == null || recyclerView.getChildAt(position) == null) {
            return;
        }

        // The row's offset inside the RecyclerView is read now and captured by the posted
        // Runnable.
        float y = recyclerView.getChildAt(position).getY();

        // Posting runs the scroll later from the scroll view's message queue; fling is called with
        // zero velocity right before smoothScrollTo moves to the captured offset.
        getNestedScrollView().post(new Runnable() {
            @Override
            public void run() {
                getNestedScrollView().fling(0);
                getNestedScrollView().smoothScrollTo(0, (int) y);
            }
        });
    }

    /**
     * Holds one row's name text and check mark; its click listener reads the row index from the
     * item view's tag, which onBindViewHolder sets.
     */
    class LanguageViewHolder extends RecyclerView.ViewHolder {

        //语言名字
        private TextView languageNameTextView;
        //是否选择
        private View chooseView;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            languageNameTextView = (TextView) itemView.findViewById(R.id.language_name);
            chooseView = itemView.findViewById(R.id.language_choose);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    // The tag is absent until the row is first bound, so a click before binding
                    // changes nothing.
                    if(object instanceof Integer){
                        int currentSelectedIndex = (int)object;
                        int previousSelectedIndex = currentLanguagePosition;
                        currentLanguagePosition = currentSelectedIndex;
                        // Both the old and the new checked rows are rebound so one mark shows;
                        // clicking the already checked row just rebinds it twice with no visible
                        // change.
                        adapter.notifyItemChanged(previousSelectedIndex);
                        adapter.notifyItemChanged(currentSelectedIndex);
                    }
                }
            });
        }
    }

    class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent; the row size comes from the layout manager override in
            // onCreate.
            View view = View.inflate(LanguageActivity.this, R.layout.item_language,null);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            holder.languageNameTextView.setText(languagesResourceList[position]);
            holder.chooseView.setVisibility( currentLanguagePosition == position ? View.VISIBLE:View.GONE);
            // Stored as a boxed Integer, which the row click listener checks with instanceof
            // before unboxing.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            // The array is null only before onCreate loads it, and then the list has no rows.
            return languagesResourceList == null ? 0:languagesResourceList.length;
        }
    }
}
