/*
 * Shows a country picker and passes the chosen country code back, either as an activity result or
 * by sending it with login data through AppCoreIml. onCreate reads the launch extras and sets up
 * the title bar, the side letter bar and the RecyclerView. It then either asks GuessCountry for a
 * code, whose answer arrives in onGuessCountry, or goes straight to loadCountryData.
 * loadCountryData builds and sorts a flat list of Country rows off the UI thread and hands it to
 * CountryAdapter, which draws each row according to its type. The adapter binding and the row
 * click handler share countryCodeForChoose and lastPosition to move the selection tick.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.openaccount.ui.widget.SiderBar;
import com.aliyun.iot.aep.sdk.page.CountrySiderBar;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.settings.AppLanguageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.GuessCountry;
import com.fenlenia.lsplat.lsbtvapp.view.MyNestedScrollView;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two launch modes exist. start() passes a location code and gets the choice back with
 * CHOOSE_RESULT_CODE. A launch carrying code, id and cmd extras locks the page until a country is
 * chosen and sent.
 */
public class ChooseCountryActivity extends HsBaseActivity implements GuessCountry.GuessCountryListener {

    /**
     * 选择结果result code
     */
    public static final int CHOOSE_RESULT_CODE = 0x143;

    /**
     * 当前定位的国家code
     */
    public static final String LOCATION_CODE = "location_code";

    /**
     *  当前定位的国家code
     */
    private String countryCodeByLocation = "";

    /**
     * 当前定位的国家名称
     */
    private String countryNameByLocation = "";

    /**
     * 选择的国家code
     */
    private String countryCodeForChoose = "";

    /**
     * 上次选择后需要去掉标识的position
     */
    private int lastPosition = - 1;

    /**
     * Rows drawn by the adapter. loadCountryData replaces the whole list on the UI thread rather
     * than editing it in place, so the list is empty until the first load finishes.
     */
    private List<Country> countryList = new ArrayList<>();

    /**
     * Index in the sorted countryList of the first country row whose code equals
     * countryCodeByLocation. It stays -1 when no row matches, and scrollToPosition then does
     * nothing because getChildAt(-1) returns null.
     */
    private int currentLocationPosition = - 1;

    private GuessCountry guessCountry;

    private CountrySiderBar countrySiderBar;

    private TextView countryTitleTextView;

    private RecyclerView recyclerView;

    private CountryAdapter countryAdapter;

    private AppLanguageViewModel appLanguageViewModel;

    private MyNestedScrollView myNestedScrollView;

    /**
     * <p>启动选择国家页面</p>
     * @param activity 引用页面
     * @param countryCode 需要传递的国家版本{@link #countryCodeByLocation}
     */
    public static void start(Activity activity,String countryCode) {
        Intent intent = new Intent(activity,ChooseCountryActivity.class);
        intent.putExtra(LOCATION_CODE,countryCode);
        // The caller receives this request code and, on RESULT_OK, the chosen code under
        // LOCATION_CODE.
        activity.startActivityForResult(intent,CHOOSE_RESULT_CODE);
    }

    /**
     * 是否允许不选择国家退出页面
     * true 只能点击返回键退出，点击选择完成条目需要选择，不选择不退出
     * false 隐藏返回按钮并拦截返回键
     */
    private boolean isAllowExitWhenNoSelect = true;
    /**
     * These three are set only in locked mode, from the code, id and cmd extras, and are sent with
     * the chosen country when Finish is tapped.
     */
    private int cmd;
    private String authCode = "";
    private String loginUserId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        setSupportSpringScroll(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);
        Intent intent = getIntent();
        // A LOCATION_CODE extra preselects that code and allows leaving without choosing. The
        // second branch needs all three of code, id and cmd. A launch with neither keeps the
        // defaults: the page can be left, and the code is guessed.
        if (intent.hasExtra(LOCATION_CODE)) {
            countryCodeByLocation = intent.getStringExtra(LOCATION_CODE);
            countryCodeForChoose = countryCodeByLocation;
            isAllowExitWhenNoSelect = true;
        } else if (intent.hasExtra("code") && intent.hasExtra("id") && intent.hasExtra("cmd")) {
            isAllowExitWhenNoSelect = false;
            authCode = intent.getStringExtra("code");
            loginUserId = intent.getStringExtra("id");
            cmd = intent.getIntExtra("cmd",0);
        }

        // This must run after the extras are read, because it uses isAllowExitWhenNoSelect to
        // decide whether to hide the back arrow.
        initCustomTitle();
        myNestedScrollView = findViewById(R.id.nested_scroll);
        recyclerView = findViewById(R.id.recyclerview);
        // Nested scrolling is off, so the outer MyNestedScrollView does the scrolling, and
        // scrollToPosition moves that outer view rather than the RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);

        countrySiderBar = findViewById(R.id.countryLetterListView);
        countryTitleTextView = findViewById(R.id.title_key);
        countrySiderBar.setOnTouchingLetterChangedListener(new SiderBar.OnTouchingLetterChangedListener() {

            /**右侧固定字符滑动监听事件
             * 同时滑动更新列表**/
            @Override
            public void onTouchingLetterChanged(final String s) {
                countryTitleTextView.setText(s);
                animationShowView(countryTitleTextView);
                // Each touch schedules its own hide after 500 ms, and earlier pending hides are
                // not cancelled.
                countryTitleTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationDismissView(countryTitleTextView);
                    }
                },500);
                if (!countryList.isEmpty()) {
                    // "#" jumps to position 0. Rows whose sort key fell back to "#" land there,
                    // because '#' sorts before 'A'.
                    if ("#".equals(s)) {
                        scrollToPosition(0);
                        return;
                    }
                    for(int i = 0; i < countryList.size(); i ++) {
                        Country country = countryList.get(i);
                        // Only letter title rows (type 3 is COUNTRY_TITLE) are matched, and their
                        // area_name is the letter itself, so touching "C" finds the "C" title row.
                        // The location rows have types 1 and 2, so their "AA" name never matches,
                        // not even for "A".
                        if (country.type == 3 && country.area_name.contains(s)) {
                            scrollToPosition(i);
                            break;
                        }
                    }
                }
            }
        });

        /** 创建一个Linearlayout管理器**/
        LinearLayoutManager layout = new LinearLayoutManager(this){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows are inflated with a null parent and carry no layout params, so this default
                // gives each row the full parent width.
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layout.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layout);

        /** 设置适配器**/
        countryAdapter = new CountryAdapter();
        recyclerView.setAdapter(countryAdapter);

        guessCountry =new GuessCountry();
        guessCountry.setListener(this);
        appLanguageViewModel = ViewModelProviders.of(this,CustomViewModelFactory.getInstance()).get(AppLanguageViewModel.class);
        // An empty location code means none was passed. GuessCountry is asked first and loading
        // continues in onGuessCountry; otherwise the list loads at once.
        if (TextUtils.isEmpty(countryCodeByLocation)) {
            guessCountry.guess();
        } else {
            loadCountryData();
        }
    }

    private void initCustomTitle() {
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.account_select_country_code);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.finish);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A choice is required: with an empty countryCodeForChoose a message is shown and
                // the page stays open. In exit-allowed mode this starts as the passed code, so
                // Finish returns that code unless the user picks another.
                if (!TextUtils.isEmpty(countryCodeForChoose)) {
                    if (isAllowExitWhenNoSelect) {
                        Intent intent = new Intent();
                        intent.putExtra(LOCATION_CODE,countryCodeForChoose);
                        setResult(RESULT_OK,intent);
                    } else {
                        // In locked mode the page still finishes when authCode or loginUserId is
                        // empty, but then nothing is sent.
                        if (!TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(loginUserId)) {
                            JSONObject cData = new JSONObject();
                            try {
                                cData.put("country", countryCodeForChoose);
                                AppCoreIml.getInstance().exec(20060, cData.toString());

                                // The same JSON object is reused, so the second exec receives
                                // country, code and id together, while the first received country
                                // alone.
                                cData.put("code", authCode);
                                cData.put("id", loginUserId);
                                AppCoreIml.getInstance().exec(30002, cData.toString(), cmd);
                            } catch (JSONException e) {}
                        }
                    }
                    finish();
                } else {
                    showMessage(R.string.login_no_select_country_title);
                }
            }
        });

        // In locked mode the back arrow is hidden and given an empty click listener, and onKeyDown
        // blocks the back key as well.
        if (!isAllowExitWhenNoSelect) {
            getCustomTitleView().getLeftBackView().setVisibility(View.GONE);
            getCustomTitleView().setLeftBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    private void scrollToPosition(int position) {
        // The row is looked up by child index. getChildAt returns null for any index outside the
        // laid-out children, and then no scroll happens.
        if (recyclerView != null && recyclerView.getChildAt(position) != null) {
            // The y offset is read now, before posting, so the scroll targets the row's position
            // as laid out at call time.
            final float y = recyclerView.getChildAt(position).getY();
            myNestedScrollView.post(new Runnable() {
                @Override
                public void run() {
                    myNestedScrollView.fling(0);
                    myNestedScrollView.smoothScrollTo(0,(int) y);
                }
            });
        }
    }

    /**
     * Builds a new list inside AppCoreIml.post, then swaps it into countryList and notifies the
     * adapter on the UI thread.
     * Header rows are added before the parsed countries on purpose: Collections.sort is stable, so
     * rows with equal sort keys keep their insertion order.
     */
    private void loadCountryData() {
        // Paired with dismissLoading in the delayed UI runnable, which runs 1500 ms after the
        // adapter is notified.
        showLoading();
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A local list is built so the adapter keeps reading the old list until the swap
                // on the UI thread.
                final List<Country> countryList = new ArrayList<>();
                Country country = new Country();
                country.setType(Country.LOCATION_TITLE);
                // Header rows get "AA" in all three key fields, so getSortKey returns "A"
                // whichever branch it takes. The location title, location row, "A" title and every
                // country starting with A all share key "A", and the header rows stay first among
                // them.
                country.pinyin = "AA";
                country.area_name = "AA";
                country.domain_abbreviation = "AA";
                countryList.add(country);
                country = new Country();
                country.setType(Country.LOCATION_CONTENT);
                country.pinyin = "AA";
                country.area_name = "AA";
                country.domain_abbreviation = "AA";
                countryList.add(country);
                // One title row is added per letter from A to Z, so a letter with no countries
                // still shows its title.
                String[] asciis =
                        {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
                for (int i = 0; i < asciis.length; i ++) {
                    country = new Country();
                    country.setType(Country.COUNTRY_TITLE);
                    country.pinyin = asciis[i];
                    country.area_name = asciis[i];
                    country.domain_abbreviation = asciis[i];
                    countryList.add(country);
                }

                JSONArray countryArray = appLanguageViewModel.getCountryArray();
                int len = countryArray.length();
                JSONObject countryObject;
                Country jsonCountry;
                for (int i = 0; i < len; i ++) {
                    countryObject = countryArray.optJSONObject(i);
                    jsonCountry = parse(countryObject);
                    // For the located country, the display name is chosen by the current language
                    // only when the entry has an area_name_1 key; otherwise area_name is used.
                    if (jsonCountry.domain_abbreviation.equals(countryCodeByLocation)) {
                        if (countryObject.has("area_name_1")) {
                            int currentLanguage = currentLanguage();
                            if (currentLanguage == CHINESE) {
                                countryNameByLocation = jsonCountry.area_name_1;
                            }else if (currentLanguage == GERMAN) {
                                countryNameByLocation = jsonCountry.area_german_name;
                            }else if (currentLanguage == FRENCH) {
                                countryNameByLocation = jsonCountry.area_french_name;
                            }else if (currentLanguage == JAPANESE) {
                                countryNameByLocation = jsonCountry.area_japanese_name;
                            } else if (currentLanguage == KOREAN) {
                                countryNameByLocation = jsonCountry.area_korean_name;
                            } else if (currentLanguage == SPAIN) {
                                countryNameByLocation = jsonCountry.area_spain_name;
                            } else if (currentLanguage == RUSSIAN) {
                                countryNameByLocation = jsonCountry.area_russian_name;
                            } else {
                                countryNameByLocation = jsonCountry.area_name;
                            }
                        } else {
                            countryNameByLocation = jsonCountry.area_name;
                        }
                    }
                    countryList.add(jsonCountry);
                }
                Collections.sort(countryList);
                // After sorting, the first COUNTRY_CONTENT row with the located code gives
                // currentLocationPosition. For example, with no "#" rows, rows 0 and 1 are the
                // location rows, row 2 is the "A" title, and the first A country is row 3.
                for (int i = 0; i < countryList.size(); i ++) {
                    country = countryList.get(i);
                    if (country.type == Country.COUNTRY_CONTENT) {
                        if (country.domain_abbreviation.equals(countryCodeByLocation)) {
                            currentLocationPosition = i;
                            break;
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The swap and the notify happen together on the UI thread, so the adapter
                        // never sees a count that disagrees with its list.
                        ChooseCountryActivity.this.countryList = countryList;
                        countryAdapter.notifyDataSetChanged();
                        // scrollToPosition needs the child views, which exist only after the
                        // changed data is laid out; the loading view stays up until this delayed
                        // step.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToPosition(currentLocationPosition);
                                dismissLoading();
                            }
                        },1500);
                    }
                });
            }
        }, 1);
    }

    /**
     * 根据定位到的国家code加载国家列表
     */
    @Override
    public void onGuessCountry(String country) {
        // The guessed code is preselected, just as a passed LOCATION_CODE would be.
        countryCodeByLocation = country;
        countryCodeForChoose = countryCodeByLocation;
        loadCountryData();
    }

    private int currentLanguage() {
        // The result is compared with the CHINESE to RUSSIAN constants at the end of the class to
        // pick a localized name or sort key.
        return appLanguageViewModel.getCurrentLanguageForChangeCountry();
    }

    /**
     * 退出页面拦截处理
     * @param keyCode 点击的按钮 keycode
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In locked mode, back and home are consumed, so the page can close only through Finish.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (!isAllowExitWhenNoSelect) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One item layout serves all four row types; onBindViewHolder switches the parts on and off by
     * type.
     */
    class CountryViewHolder extends RecyclerView.ViewHolder {
        private View countryViewLayout;
        private View locationNowView;
        private TextView countryNameTextView;
        private TextView titleTextView;
        private View lineView;
        private View selectView;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            countryViewLayout = itemView.findViewById(R.id.location_now_layout);
            locationNowView = itemView.findViewById(R.id.location_now);
            countryNameTextView = itemView.findViewById(R.id.country_name);
            titleTextView = itemView.findViewById(R.id.title_location);
            lineView = itemView.findViewById(R.id.line);
            selectView = itemView.findViewById(R.id.select_status);
            countryViewLayout.setOnClickListener(new View.OnClickListener() {
                // Each holder's listener keeps its own lastTime, so a double tap counts only on
                // the same row view.
                private long lastTime = 0;
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set on every bind, so it tracks the row
                    // currently shown in this holder.
                    if (v.getTag() != null && v.getTag() instanceof Integer) {
                        int position = (int)v.getTag();
                        // Tapping the row that already carries the tick does nothing.
                        if (position == lastPosition) return;
                        if (position < 0 || position >= countryList.size()) {
                        } else if (countryList.get(position).type == Country.COUNTRY_CONTENT) {
                            Country country = countryList.get(position);
                            countryCodeForChoose = country.domain_abbreviation;
                            // The old row is refreshed to clear its tick and the new row to show
                            // it. Rebinding the new row sets lastPosition to it.
                            countryAdapter.notifyItemChanged(lastPosition);
                            countryAdapter.notifyItemChanged(position);
                        } else if(countryList.get(position).type == Country.LOCATION_CONTENT) {
                            long currentTime = System.currentTimeMillis();
                            // Two taps within 250 ms on the located row scroll to that country in
                            // the list; a single tap only records the time.
                            if ((currentTime - lastTime) <= 250) {
                                scrollToPosition(currentLocationPosition);
                            }
                            lastTime = currentTime;
                        }
                    }
                }
            });
        }
    }

    class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {

        @NonNull
        @Override
        public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(ChooseCountryActivity.this,R.layout.choose_country_item,null);
            return new CountryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
            // The position is tagged on every bind for the click handler, because holders are
            // reused across positions.
            holder.countryViewLayout.setTag(position);
            Country country = countryList.get(position);

            if (country.type == Country.LOCATION_TITLE) {
                holder.lineView.setVisibility(View.GONE);
                holder.titleTextView.setText(R.string.location_now_title);
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.countryViewLayout.setVisibility(View.GONE);
                holder.selectView.setVisibility(View.GONE);
            } else if (country.type == Country.LOCATION_CONTENT) {
                holder.selectView.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
                holder.titleTextView.setVisibility(View.GONE);
                holder.countryViewLayout.setVisibility(View.VISIBLE);
                holder.locationNowView.setVisibility(View.VISIBLE);
                holder.countryNameTextView.setVisibility(View.VISIBLE);
                // countryNameByLocation stays empty when no entry matched the located code, and
                // the row then shows the unknown text.
                if (!TextUtils.isEmpty(countryNameByLocation)) {
                    holder.countryNameTextView.setText(countryNameByLocation);
                } else {
                    holder.countryNameTextView.setText(R.string.unknown);
                }
            } else if (country.type == Country.COUNTRY_TITLE) {
                holder.selectView.setVisibility(View.GONE);
                holder.titleTextView.setText(country.area_name);
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.countryViewLayout.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
            } else if (country.type == Country.COUNTRY_CONTENT) {
                holder.titleTextView.setVisibility(View.GONE);
                holder.countryViewLayout.setVisibility(View.VISIBLE);
                holder.locationNowView.setVisibility(View.GONE);
                holder.countryNameTextView.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
                // For entries with an area_name key, a missing localized key gives an empty string
                // from optString, and that empty string is what is shown.
                int currentLanguage = currentLanguage();
                String countryName;
                if (currentLanguage == CHINESE) {
                    countryName = country.area_name_1;
                }else if (currentLanguage == GERMAN) {
                    countryName = country.area_german_name;
                }else if (currentLanguage == FRENCH) {
                    countryName = country.area_french_name;
                }else if (currentLanguage == JAPANESE) {
                    countryName = country.area_japanese_name;
                } else if (currentLanguage == KOREAN) {
                    countryName = country.area_korean_name;
                } else if (currentLanguage == SPAIN) {
                    countryName = country.area_spain_name;
                } else if (currentLanguage == RUSSIAN) {
                    countryName = country.area_russian_name;
                } else {
                    countryName = country.area_name;
                }
                holder.countryNameTextView.setText(countryName);
                // The tick follows countryCodeForChoose. Binding the ticked row records its
                // position in lastPosition, which the click handler uses to clear it later.
                if (country.domain_abbreviation.equals(countryCodeForChoose)) {
                    holder.selectView.setVisibility(View.VISIBLE);
                    lastPosition = position;
                } else {
                    holder.selectView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return countryList.size();
        }
    }

    /**
     * <p>国家数据存储</p>
     * @see #parse(JSONObject)
     */
    class Country implements Comparable<Country> {

        /**
         * 当前定位标题
         */
        public static final int LOCATION_TITLE = 1;

        /**
         * 定位国家显示
         */
        public static final int LOCATION_CONTENT = 2;

        /**
         * 国家首字母标题
         */
        public static final int COUNTRY_TITLE = 3;

        /**
         * 首字母下的所有国家
         */
        public static final int COUNTRY_CONTENT = 4;

        /**
         * 国家编码
         */
        private String code;

        /**
         * 国家域名缩写
         */
        private String domain_abbreviation;

        /**
         * 国家缩写
         */
        private String iso_code;

        /**
         * 国家拼音
         */
        private String pinyin;

        /**
         *  国家名称
         */
        private String area_name;

        /**
         * 国家名称中文
         */
        private String area_name_1;

        /**
         * 国家德语名称
         */
        private String area_german_name;

        /**
         * 国家法语名称
         */
        private String area_french_name;

        /**
         * 国家日语名称
         */
        private String area_japanese_name;

        private String area_korean_name;
        private String area_spain_name;
        private String area_russian_name;


        /**
         * 数据类型
         */
        private int type;

        public void setType(int type) {
            this.type = type;
        }

        /**
         * 根据语言环境获取排序的key
         * 如果当前是中文默认取拼音做key
         * 否则支持英文排序时取国家名称做key，不支持时取域名缩写做key
         * @return 排序key
         */
        private String getSortKey() {
            // Only the first character is used. Any exception, such as from a null field or
            // substring on an empty string, gives "#". For example, in Chinese mode a missing
            // pinyin is "" from optString, substring(0,1) throws, and the row sorts under "#".
            try {
                if (currentLanguage() == ChooseCountryActivity.CHINESE) {
                    return pinyin.substring(0,1);
                } else {
                    if (appLanguageViewModel != null && appLanguageViewModel.isSortSupportEnglish()) {
                        return area_name.substring(0,1);
                    } else {
                        return domain_abbreviation.substring(0,1);
                    }
                }
            } catch (Exception e) {
                return "#";
            }
        }

        @Override
        public int compareTo(Country o) {
            // String.compareTo is case-sensitive, so a lowercase first letter sorts after every
            // uppercase key, including "Z".
            String key = getSortKey();
            if (!TextUtils.isEmpty(key)) {
                return key.compareTo(o.getSortKey());
            }
            return 0;
        }

    }

    /**
     * <p>解析国家数据</p>
     * @param countryObj 国家数据json
     * @return 返回国家数据
     */
    private Country parse(JSONObject countryObj) {
        // A null entry gives null.
        if (null == countryObj) {
            return null;
        }
        Country country = new Country();
        country.code = countryObj.optString("code");
        // Both camelCase and snake_case keys are accepted. The snake_case key is checked second,
        // so it wins when both are present.
        if (countryObj.has("domainAbbreviation")) {
            country.domain_abbreviation = countryObj.optString("domainAbbreviation");
        }
        if (countryObj.has("domain_abbreviation")) {
            country.domain_abbreviation = countryObj.optString("domain_abbreviation");
        }
        if (countryObj.has("isoCode")) {
            country.iso_code = countryObj.optString("isoCode");
        }
        if (countryObj.has("iso_code")) {
            country.iso_code = countryObj.optString("iso_code");
        }
        // With only areaName, every localized name is copied from it, and all languages show the
        // same name.
        if (countryObj.has("areaName")) {
            country.area_name = countryObj.optString("areaName");
            country.area_name_1 = country.area_name;
            country.area_german_name = country.area_name;
            country.area_french_name = country.area_name;
            country.area_japanese_name = country.area_name;
            country.area_korean_name= country.area_name;
            country.area_spain_name= country.area_name;
            country.area_russian_name= country.area_name;
        }
        // With area_name, each localized name is read from its own key, and optString returns ""
        // for a missing one.
        if (countryObj.has("area_name")) {
            country.area_name = countryObj.optString("area_name");
            country.area_name_1 = countryObj.optString("area_name_1");
            country.area_german_name = countryObj.optString("area_german_name");
            country.area_french_name = countryObj.optString("area_french_name");
            country.area_japanese_name = countryObj.optString("area_japanese_name");
            country.area_korean_name= countryObj.optString("area_korean_name");
            country.area_spain_name= countryObj.optString("area_spain_name");
            country.area_russian_name= countryObj.optString("area_russian_name");
        }

        // pinyin is "" when absent, which in Chinese mode makes the sort key "#".
        country.pinyin = countryObj.optString("pinyin");
        country.setType(Country.COUNTRY_CONTENT);
        // The logged key depends on the current language and the view model, just as it does
        // during sorting.
        KLog.d("debug country create key = %s , dk = %s",country.getSortKey(), country.domain_abbreviation);
        return country;
    }

    /**
     * 中文
     */
    public static final int CHINESE = 1;

    /**
     * 英语
     */
    public static final int ENGLISH = 2;

    /**
     * 德语
     */
    public static final int GERMAN = 3;

    /**
     * 法语
     */
    public static final int FRENCH = 4;

    /**
     * 日语
     */
    public static final int JAPANESE = 5;

    /**
     * 韩语
     */
    public static final int KOREAN = 6;

    /**
     * 西班牙语
     */
    public static final int SPAIN = 7;

    /**
     * 俄语
     */
    public static final int RUSSIAN = 8;
}
