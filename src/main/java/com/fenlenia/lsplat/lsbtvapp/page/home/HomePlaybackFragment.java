/*
 * Runs the playback screen. It inflates the layout, finds every control and wires listeners that
 * turn taps, date choices, speed choices and time-bar drags into numbered action calls on the
 * player view. Player callbacks flow the other way: playbackSearchRecordFiles, playbackProcess,
 * playbackRate and onPlayerStateChange push record regions, the play time, the speed highlight and
 * the enabled state into a portrait and a landscape TimerShaftBar, which are always updated
 * together. The shared state is currentDateCalendar, currentRate, currentRecordType and
 * currentScreenPlayTime. Landscape mode adds auto-hiding menus and a zoom slider, driven by a
 * touch listener on rootView and five-second delayed runnables.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.HorizontalPlaybackDateTimePickerDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.PlaybackDateTimePickerDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.PlaybackRecordTypeChooseDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.SelectSpeedMultiplierFragment;
import com.fenlenia.lsplat.lsbtvapp.page.device.ChooseDeviceToPlayActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomDispatchMotionEventLinearLayout;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.lsbtvapp.view.VerticalSeekBar;
import com.fenlenia.lsplat.lsbtvapp.view.timebar.TimerShaftBar;
import com.fenlenia.lsplat.lsbtvapp.view.timebar.TimerShaftRegionItem;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomePlaybackFragment extends BasePlayFragment {
    /**
     * Formats full play times as "yyyy-MM-dd HH:mm:ss" in the app locale. It is created in
     * onCreateView before initView, so it exists before any time-bar callback can run.
     */
    private SimpleDateFormat zeroTimeFormat;
    /**
     * Holds the day being browsed. The arrow buttons, both date pickers and playbackProcess all
     * write to it, and showDate reads it back for the date label.
     */
    private Calendar currentDateCalendar;
    private TextView currentTimeTextView;
    /**
     * Holds a string resource id rather than a type index. recordRes2TypeValue turns it into the
     * 0..8 value sent to the player, and typeValue2RecordRes turns a player file type back into
     * it.
     */
    private int currentRecordType = R.string.all_type_event;

    private TextView currentRecordTypeTextView;
    private CustomDispatchMotionEventLinearLayout rootView;
    /**
     * The last record list received, kept so onConfigurationChanged can replay it into the time
     * bars after rotation.
     */
    private List<TVideoFile> currentPlayRecordFiles;
    private TimerShaftBar timerShaftBar;
    private TimerShaftBar timerShaftBarLandscape;

    @Override
    public boolean isPlaybackPage() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_home_playback, null);
        zeroTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocal());
        initPlayView(view);
        getHsMediaPlayerView().setSupportAutoConnect(false);
        initView(view);
        return view;
    }

    private CustomTitleView customTitleView;
    private AppCompatTextView mainMenuRateTextView;
    private AppCompatTextView mainMenuPlayCtrlTextView;
    private VerticalSeekBar timeBarSeekBar;
    private View timeBarZoomAfterView;
    private View timeBarZoomView;
    private VerticalSeekBar timeBarLandscapeSeekBar;
    private View timeBarZoomAfterLandscapeView;
    private View timeBarZoomLandscapeView;

    private TextView currentPlayTimeTextView;

    private View timeBarZoomLayoutView;
    private View timeBarZoomLayoutLandscapeView;

    private View portraitMenuView;
    private View portraitMainView;

    private View landscapeLayoutView;
    private View landscapeScreenSwitchLayoutView;
    private View landscapeMainMenuLayoutView;
    private View landscapeSwitchScreenView;
    private ImageView landscapePauseView;
    private TextView landscapePlayTimeTextView;

    private View screenshotLandView;
    private ImageView recordLandView;
    private ImageView voiceImageLandView;
    private TextView streamTextLandView;
    private ImageView landscapeRateImageView;
    private View landscapeCloseItemView;
    private View landscapeCloseAllView;
    private View landscapeSwitchSpeedView;
    private TextView landscapeSwitchSpeed1TextView;
    private TextView landscapeSwitchSpeed12TextView;
    private TextView landscapeSwitchSpeed14TextView;
    private TextView landscapeSwitchSpeed18TextView;

    private TextView landscapeSwitchSpeed2TextView;
    private TextView landscapeSwitchSpeed4TextView;
    private TextView landscapeSwitchSpeed8TextView;
    private TextView landscapeSwitchSpeed16TextView;

    /**
     * Flipped only by onConfigurationChanged. The landscape touch listener ignores all events
     * while this is true.
     */
    private boolean isPortrait = true;
    /**
     * True between a landscape ACTION_DOWN and the next ACTION_UP. While it is true,
     * landscapeHideWork does nothing even if its timeout fires.
     */
    private boolean isLandscapeAction = false;
    /**
     * Mirrors the last rate reported through playbackRate. Both speed pickers compare against it
     * so they do not resend the rate already in effect.
     */
    private int currentRate = 1;

    /**
     * Looks up every view and attaches all listeners. It must run after the layout is inflated and
     * after zeroTimeFormat exists. Several listeners call getHsMediaPlayerView(), so initPlayView
     * runs first in onCreateView.
     */
    private void initView(View view) {
        rootView = (CustomDispatchMotionEventLinearLayout) view.findViewById(R.id.play_back_root_view);
        customTitleView = (CustomTitleView) view.findViewById(R.id.title_view);
        mainMenuRateTextView = (AppCompatTextView) view.findViewById(R.id.rate);
        mainMenuPlayCtrlTextView = (AppCompatTextView) view.findViewById(R.id.play_action);
        timerShaftBar = (TimerShaftBar) view.findViewById(R.id.portrait_time_bar);
        timerShaftBarLandscape = (TimerShaftBar) view.findViewById(R.id.landscape_time_bar);
        portraitMenuView = view.findViewById(R.id.portrait_menu);
        portraitMainView = view.findViewById(R.id.main_menu);
        landscapeLayoutView = view.findViewById(R.id.landscape_menu);
        landscapeScreenSwitchLayoutView = view.findViewById(R.id.land_screen_switch_menu);
        landscapeMainMenuLayoutView = view.findViewById(R.id.land_main_menu);
        landscapeSwitchScreenView = view.findViewById(R.id.landscape_screen_size);
        landscapePauseView = (ImageView) view.findViewById(R.id.landscape_pause);
        landscapePlayTimeTextView = (TextView) view.findViewById(R.id.landscape_play_time);
        screenshotLandView = view.findViewById(R.id.landscape_screenshot);
        recordLandView = (ImageView) view.findViewById(R.id.landscape_recording);
        voiceImageLandView = (ImageView) view.findViewById(R.id.landscape_voice);
        streamTextLandView = (TextView) view.findViewById(R.id.landscape_stream_switch);
        landscapeRateImageView = (ImageView) view.findViewById(R.id.landscape_rate);
        landscapeCloseItemView = view.findViewById(R.id.landscape_close);
        landscapeCloseAllView = view.findViewById(R.id.landscape_close_all);
        timeBarSeekBar = (VerticalSeekBar) view.findViewById(R.id.time_bar_zoom_seek);
        timeBarZoomAfterView = view.findViewById(R.id.time_bar_zoom_after);
        timeBarZoomView = view.findViewById(R.id.time_bar_zoom);
        timeBarZoomLayoutView = view.findViewById(R.id.anim_layout);
        timeBarLandscapeSeekBar = (VerticalSeekBar) view.findViewById(R.id.landscape_time_bar_zoom_seek);
        timeBarZoomAfterLandscapeView = view.findViewById(R.id.landscape_time_bar_big);
        timeBarZoomLandscapeView = view.findViewById(R.id.landscape_layout_zoom_seek);
        timeBarZoomLayoutLandscapeView = view.findViewById(R.id.landscape_seek_layout);
        landscapeSwitchSpeedView = view.findViewById(R.id.landscape_speed_layout);
        landscapeSwitchSpeed16TextView = (TextView) view.findViewById(R.id.landscape_speed_16);
        landscapeSwitchSpeed8TextView = (TextView) view.findViewById(R.id.landscape_speed_8);
        landscapeSwitchSpeed4TextView = (TextView) view.findViewById(R.id.landscape_speed_4);
        landscapeSwitchSpeed2TextView = (TextView) view.findViewById(R.id.landscape_speed_2);
        landscapeSwitchSpeed1TextView = (TextView) view.findViewById(R.id.landscape_speed_1);
        landscapeSwitchSpeed12TextView = (TextView) view.findViewById(R.id.landscape_speed_1_2);
        landscapeSwitchSpeed14TextView = (TextView) view.findViewById(R.id.landscape_speed_1_4);
        landscapeSwitchSpeed18TextView = (TextView) view.findViewById(R.id.landscape_speed_1_8);
        currentPlayTimeTextView = (TextView) view.findViewById(R.id.current_play_time);

        currentRecordTypeTextView = (TextView) view.findViewById(R.id.record_type);
        currentTimeTextView = (TextView) view.findViewById(R.id.playback_time);

        // This array and rateValue below are parallel. The tag set on each view is its index, and
        // the click handler reads rateValue at that index. Swapping an entry in only one array
        // sends the wrong rate, and the order here differs on purpose from the ascending order
        // used in playbackRate.
        final TextView[] rateTextViews = new TextView[]{
                landscapeSwitchSpeed12TextView,
                landscapeSwitchSpeed1TextView,
                landscapeSwitchSpeed16TextView,
                landscapeSwitchSpeed8TextView,
                landscapeSwitchSpeed4TextView,
                landscapeSwitchSpeed2TextView,
                landscapeSwitchSpeed14TextView,
                landscapeSwitchSpeed18TextView,
        };
        // The rate codes sent with action 17. For example, the view at index 6,
        // landscapeSwitchSpeed14TextView, sends 132, and playbackRate maps 132 back to that same
        // view.
        final int[] rateValue = new int[]{
                130,
                1,
                16,
                8,
                4,
                2,
                132,
                136,
        };
        for (int i = 0; i < rateTextViews.length; i++) {
            TextView textView = rateTextViews[i];
            textView.setTag(i);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the speed panel before anything else, so it also closes when the
                    // chosen rate equals the current one and nothing is sent.
                    animationDismissView(landscapeSwitchSpeedView);
                    if (view.getTag() instanceof Integer) {
                        int position = (int) view.getTag();
                        int rate = rateValue[position];
                        // currentRate changes only when the player reports back through
                        // playbackRate. Tapping the active speed again is a no-op until that
                        // report arrives.
                        if (rate == currentRate) {
                            return;
                        }
                        KLog.d("debug playback speed rate = " + rate);
                        getHsMediaPlayerView().action(17, rate);
                    }
                }
            });
        }

        // Returning to portrait only requests the orientation change. The layout switch itself
        // happens in onConfigurationChanged.
        view.findViewById(R.id.landscape_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        // One listener is shared by the portrait and landscape play/pause controls, so both send
        // the identical action 18 with argument 1.
        View.OnClickListener playCtrlListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHsMediaPlayerView().action(18, 1);
            }
        };

        landscapePauseView.setOnClickListener(playCtrlListener);
        mainMenuPlayCtrlTextView.setOnClickListener(playCtrlListener);

        mainMenuRateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speed dialog is built once and reused. Its listener compares against the
                // live currentRate each time it fires, and setRate refreshes the dialog's
                // selection before each show.
                if (selectSpeedMultiplierFragment == null) {
                    selectSpeedMultiplierFragment = new SelectSpeedMultiplierFragment();
                    selectSpeedMultiplierFragment.setListener(new SelectSpeedMultiplierFragment.SelectSpeedMultiplierListener() {
                        @Override
                        public void toSelectSpeedMultiplier(int rate) {
                            if (rate != currentRate) {
                                KLog.d("debug playback speed rate = " + rate);
                                getHsMediaPlayerView().action(17, rate);
                            }
                            selectSpeedMultiplierFragment.dismiss();
                        }
                    });
                }
                selectSpeedMultiplierFragment.setRate(currentRate);
                selectSpeedMultiplierFragment.show(getChildFragmentManager(), "select_rate");
            }
        });

        landscapeRateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDismissView(landscapeMainMenuLayoutView);
                animationShowView(landscapeSwitchSpeedView);
            }
        });

        view.findViewById(R.id.live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHomeActionViewModel().action(12);
            }
        });

        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHomeActionViewModel().action(0);
            }
        });

        customTitleView.getRightPlayDevice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出全部
                closeAllActionWhenPlaying();
                // The sequence is: stop everything, disable local play data, send action 12, show
                // a spinner, then after 1000 ms open the device chooser. The delay gives the close
                // action time to take effect before the next screen starts.
                setShouldLoadLocalPlayData(false);
                getHsMediaPlayerView().action(12, 1);
                showLoading();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ChooseDeviceToPlayActivity.startPlayback(requireContext(), Integer.MAX_VALUE);
                    }
                }, 1000);
            }
        });
        customTitleView.getRightPlayRemind().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHomeActionViewModel().action(6);
            }
        });


        // setText(int) treats currentRecordType as a string resource id, which is why the field
        // stores resources and not indices.
        currentRecordTypeTextView.setText(currentRecordType);
        currentRecordTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created lazily and reused. Its preselected position is recomputed from
                // currentRecordType on every open, so it reflects types set by
                // currentPlaybackFileType as well.
                if (playbackRecordTypeChooseDialogFragment == null) {
                    playbackRecordTypeChooseDialogFragment = new PlaybackRecordTypeChooseDialogFragment();
                    playbackRecordTypeChooseDialogFragment.setListener(chooseTypeListener);
                }
                playbackRecordTypeChooseDialogFragment.setCurrentChoosePosition(recordRes2TypeValue(currentRecordType));
                playbackRecordTypeChooseDialogFragment.show(getChildFragmentManager(), "choose_record_type");
            }
        });

        // Uses the app locale from LanguageManager, and starts at the current moment, so the date
        // label first shows today.
        currentDateCalendar = Calendar.getInstance(getDefaultLocal());
        showDate();

        currentTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is reused across opens. Its result replaces the whole calendar time,
                // updates the date label and sends action 14 with the chosen millisecond value.
                if (playbackDatePickerDialogFragment == null) {
                    playbackDatePickerDialogFragment = new PlaybackDateTimePickerDialogFragment();
                    playbackDatePickerDialogFragment.setListener(new PlaybackDateTimePickerDialogFragment.DateTimePickerListener() {
                        @Override
                        public void onValue(long value) {
                            currentDateCalendar.setTimeInMillis(value);
                            showDate();
                            getHsMediaPlayerView().action(14, value);
                        }
                    });
                }
                playbackDatePickerDialogFragment.setDate(currentDateCalendar.getTimeInMillis());
                playbackDatePickerDialogFragment.show(getChildFragmentManager(), "date_time_picker");
            }
        });

        View timeLeftView = view.findViewById(R.id.time_left);
        View timeRightView = view.findViewById(R.id.time_right);
        timeLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar is lenient by default, so day minus one on the 1st rolls back to the
                // last day of the previous month rather than failing.
                int day = currentDateCalendar.get(Calendar.DAY_OF_MONTH);
                currentDateCalendar.set(Calendar.DAY_OF_MONTH, day - 1);
                showDate();
                timerShaftBar.resetCalendar(currentDateCalendar);
                timerShaftBarLandscape.resetCalendar(currentDateCalendar);
                // getTime mutates currentDateCalendar itself to 00:00:01 of the new day before
                // returning it. The calendar keeps that time afterwards. The time bars were reset
                // a moment earlier, while it still held the old time of day.
                getHsMediaPlayerView().action(14, getTime(currentDateCalendar, 0, 0, 1));
            }
        });

        timeRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward stepping stops at the current day, so the arrows can never browse into
                // the future. Going back has no lower limit.
                if (!isToday()) {
                    int day = currentDateCalendar.get(Calendar.DAY_OF_MONTH);
                    currentDateCalendar.set(Calendar.DAY_OF_MONTH, day + 1);
                    showDate();
                    timerShaftBar.resetCalendar(currentDateCalendar);
                    timerShaftBarLandscape.resetCalendar(currentDateCalendar);
                    getHsMediaPlayerView().action(14, getTime(currentDateCalendar, 0, 0, 1));
                }
            }
        });

        landscapeRateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDismissView(landscapeMainMenuLayoutView);
                animationShowView(landscapeSwitchSpeedView);
            }
        });

        // The landscape time label opens its own picker variant, and it is reused like the
        // portrait one. onConfigurationChanged dismisses it when the screen returns to portrait.
        landscapePlayTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (horizontalPlaybackDateTimePickerDialogFragment == null) {
                    horizontalPlaybackDateTimePickerDialogFragment = new HorizontalPlaybackDateTimePickerDialogFragment();
                    horizontalPlaybackDateTimePickerDialogFragment.setListener(new PlaybackDateTimePickerDialogFragment.DateTimePickerListener() {
                        @Override
                        public void onValue(long value) {
                            currentDateCalendar.setTimeInMillis(value);
                            showDate();
                            getHsMediaPlayerView().action(14, value);
                        }
                    });
                }
                horizontalPlaybackDateTimePickerDialogFragment.setDate(currentDateCalendar.getTimeInMillis());
                horizontalPlaybackDateTimePickerDialogFragment.show(getChildFragmentManager(), "landscape_date_time_picker");
            }
        });


        // Zoom levels run from 1 to 5. Progress 0 is reachable on the bar but is clamped below.
        timeBarSeekBar.setMax(5);
        timeBarLandscapeSeekBar.setMax(5);
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                KLog.d("debug seekBar progress = %d , fromUser = %s", progress, fromUser);
                // Progress 0 is pushed back to 1. That setProgress call fires onProgressChanged
                // again with 1, and the second pass applies zoom 1 to both bars. For example,
                // dragging to 0 ends with zoom level 1.
                if (progress < 1) {
                    seekBar.setProgress(1);
                    return;
                }
                // Both bars get the same zoom, whichever slider moved, so portrait and landscape
                // stay in step across rotation.
                timerShaftBar.setZoom(progress);
                timerShaftBarLandscape.setZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        timeBarSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        timeBarLandscapeSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        timeBarZoomAfterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeBarZoomAnim();
            }
        });

        timeBarZoomAfterLandscapeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeBarZoomAnimLandscape();
            }
        });

        // One listener instance serves both time bars, so a drag on either one seeks the player
        // and updates both time labels.
        final TimerShaftBar.TimerShaftBarListener timerShaftBarListener = new TimerShaftBar.TimerShaftBarListener() {
            @Override
            public void onTimerShaftBarPosChanged(Calendar calendar) {
                // While the player state carries bit 0x100, bar drags do not send a seek (action
                // 13). The bar moves but playback time stays put.
                if ((getCurrentPlayState() & 0x100) > 0) {
                    return;
                }
                getHsMediaPlayerView().action(13, calendar.getTimeInMillis());
            }

            @Override
            public void onTimerShaftBarDown() {

            }

            @Override
            public void onCurrentTimeChanged(long millis) {
                String time;
                // Under bit 0x100 the labels keep showing the last reported play time instead of
                // the bar's dragged time.
                if ((getCurrentPlayState() & 0x100) > 0) {
                    time = zeroTimeFormat.format(new Date(currentScreenPlayTime));
                } else {
                    time = zeroTimeFormat.format(new Date(millis));
                }
                landscapePlayTimeTextView.setText(time);
                currentPlayTimeTextView.setText(time);
            }
        };
        timerShaftBar.setTimerShaftLayoutListener(timerShaftBarListener);
        timerShaftBarLandscape.setTimerShaftLayoutListener(timerShaftBarListener);
    }

    /**
     * Compares the raw screen coordinates of the touch with the view's on-screen visible
     * rectangle. It returns false for a null view or event.
     */
    private boolean isTouchItemLocal(final View targetView, final MotionEvent event) {
        if (targetView == null || event == null) {
            return false;
        }
        Rect r = new Rect();
        targetView.getGlobalVisibleRect(r);
        return r.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * The zoom slider auto-collapses this many milliseconds after the last touch outside it (5 s).
     */
    private static final long LANDSCAPE_SHOW_TIMEOUT = 5000;
    private ValueAnimator valueAnimator;
    private ValueAnimator valueAnimatorDismiss;
    /**
     * Cleared while a finger is down inside the zoom slider, so the pending dismiss runnable will
     * not collapse it mid-drag.
     */
    private boolean isCanDismissTimeBarZoomView = true;
    /**
     * True from the start of the expand animation until a dismiss begins. It keeps the dismiss
     * runnable from restarting the collapse animation.
     */
    private boolean isTimeBarZoomViewShowing = false;

    /**
     * Expands the portrait zoom slider from a 40 dp button-sized height to the full height of its
     * container. It then schedules an auto-collapse and starts watching touches on rootView.
     */
    private void showTimeBarZoomAnim() {

        // dip2px rounds to the nearest pixel. At density 2.0, 40 dp becomes 40 * 2.0 + 0.5 = 80.5,
        // and the int cast gives 80.
        final int afterViewHeight = dip2px(requireContext(), 40);
        // Read at click time, so the container must already be laid out. A height of 0 would make
        // the animation range invalid.
        final int viewHeight = timeBarZoomLayoutView.getHeight();

        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            // Both the expand and collapse animators share this one listener instance. Comparing
            // each new value with the previous one tells whether the slider is growing or
            // shrinking.
            private int value = 0;

            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                int last = value;
                KLog.d("debug playback seek bar anim animatorUpdateListener last = %d , value = %d", last, value);
                value = (int) animator.getAnimatedValue();
                // On the very first frame after creation, last is still 0, so visibility switching
                // is skipped and only the height is applied.
                if (last != 0) {
                    if (value > last) {
                        // Once growth passes the 40 dp mark, the slider is shown, the collapsed
                        // button is hidden, and the slider's progress is synced to the bar's
                        // current zoom. The visibility check makes this happen once per expansion.
                        if (value >= afterViewHeight) {
                            if (timeBarZoomView.getVisibility() != View.VISIBLE) {
                                timeBarZoomView.setVisibility(View.VISIBLE);
                                timeBarZoomAfterView.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    timeBarSeekBar.setProgress(timerShaftBar.getZoomValue(), true);
                                } else {
                                    timeBarSeekBar.setProgress(timerShaftBar.getZoomValue());
                                }
                            }
                        }
                    } else {
                        // When shrinking reaches 40 dp, the slider is hidden and the button comes
                        // back. The button is re-enabled only on the final frame, so it cannot
                        // retrigger an animation mid-collapse.
                        if (value <= afterViewHeight) {
                            if (timeBarZoomView.getVisibility() != View.GONE) {
                                timeBarZoomView.setVisibility(View.GONE);
                                timeBarZoomAfterView.setVisibility(View.VISIBLE);
                            }
                            if (animator.getCurrentPlayTime() == animator.getDuration() || value == afterViewHeight) {
                                timeBarZoomAfterView.setEnabled(true);
                            }
                        }
                    }

                }
                // The animated value becomes the slider's layout height on every frame, whichever
                // animator is running.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) timeBarZoomView.getLayoutParams();
                layoutParams.height = value;
                timeBarZoomView.setLayoutParams(layoutParams);

            }
        };
        // Both animators are created only on the first call. Their start and end heights are fixed
        // from the sizes measured then, and only the first call's update listener is ever
        // attached. A listener built on a later call is discarded.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(afterViewHeight, viewHeight);
            valueAnimator.setDuration(1000);
            valueAnimator.addUpdateListener(animatorUpdateListener);
        }
        if (valueAnimatorDismiss == null) {
            valueAnimatorDismiss = ValueAnimator.ofInt(viewHeight, afterViewHeight);
            valueAnimatorDismiss.setDuration(1000);
            valueAnimatorDismiss.addUpdateListener(animatorUpdateListener);
        }
        // Clicks during either animation are ignored, which prevents overlapping animations on the
        // shared height.
        if (!valueAnimator.isRunning() && !valueAnimatorDismiss.isRunning()) {
            KLog.d("debug playback seek bar anim showTimeBarZoomAnim valueAnimator start");
            // The collapsed button stays disabled until the matching collapse animation finishes,
            // and the update listener turns it back on.
            timeBarZoomAfterView.setEnabled(false);
            isTimeBarZoomViewShowing = true;
            valueAnimator.start();
            rootView.addListener(dispatchMotionEventListener);
            isCanDismissTimeBarZoomView = true;
            // Removing before posting keeps a single pending auto-collapse, so repeated expansions
            // cannot stack timers.
            timeBarZoomView.removeCallbacks(dismissTimeBarZoomView);
            timeBarZoomView.postDelayed(dismissTimeBarZoomView, LANDSCAPE_SHOW_TIMEOUT);
        }
    }

    private final Runnable dismissTimeBarZoomView = new Runnable() {
        @Override
        public void run() {
            // All three guards must hold. A touch inside the slider, an earlier dismiss, or a
            // collapse already in progress each makes this a no-op. It is also safe to call
            // directly, as the touch listener does.
            if (isCanDismissTimeBarZoomView && isTimeBarZoomViewShowing && !valueAnimatorDismiss.isRunning()) {
                KLog.d("debug playback seek bar anim dismissTimeBarZoomView runnable");
                isCanDismissTimeBarZoomView = false;
                isTimeBarZoomViewShowing = false;
                // Touch watching stops when the collapse starts and is only re-added by the next
                // expansion.
                rootView.removeListener(dispatchMotionEventListener);
                valueAnimatorDismiss.start();
            }
        }
    };

    private final CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener dispatchMotionEventListener = new CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent event) {
            // Lifting a finger anywhere rearms the 5 s auto-collapse, so the slider stays open
            // while the user keeps interacting.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                KLog.d("debug playback seek bar anim dispatchMotionEventListener ACTION_UP");
                isCanDismissTimeBarZoomView = true;
                timeBarZoomView.removeCallbacks(dismissTimeBarZoomView);
                timeBarZoomView.postDelayed(dismissTimeBarZoomView, LANDSCAPE_SHOW_TIMEOUT);

            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press inside the slider cancels the pending collapse. A press anywhere else
                // collapses it at once through the runnable's own guards.
                if (isTouchItemLocal(timeBarZoomView, event)) {
                    KLog.d("debug playback seek bar anim dispatchMotionEventListener ACTION_DOWN isTouchItem true");
                    isCanDismissTimeBarZoomView = false;
                    timeBarZoomView.removeCallbacks(dismissTimeBarZoomView);
                } else {
                    KLog.d("debug playback seek bar anim dispatchMotionEventListener ACTION_DOWN isTouchItem false");
                    isCanDismissTimeBarZoomView = true;
                    dismissTimeBarZoomView.run();
                }
            }
        }
    };

    private ValueAnimator valueAnimatorLandscape;
    private ValueAnimator valueAnimatorDismissLandscape;
    private boolean isCanDismissTimeBarZoomViewLandscape = true;
    private boolean isTimeBarZoomViewShowingLandscape = false;

    /**
     * Landscape twin of showTimeBarZoomAnim. It has its own animators, flags and runnable, and
     * animates timeBarZoomLandscapeView inside the landscape seek layout.
     */
    private void showTimeBarZoomAnimLandscape() {
        final int afterViewHeight = dip2px(requireContext(), 40);
        final int viewHeight = timeBarZoomLayoutLandscapeView.getHeight();

        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            // Shared by the landscape expand and collapse animators. The sign of value minus last
            // picks the branch exactly as in the portrait listener.
            private int value = 0;

            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                int last = value;
                value = (int) animator.getAnimatedValue();
                if (last != 0) {
                    if (value > last) {
                        if (value >= afterViewHeight) {
                            if (timeBarZoomLandscapeView.getVisibility() != View.VISIBLE) {
                                timeBarZoomLandscapeView.setVisibility(View.VISIBLE);
                                timeBarZoomAfterLandscapeView.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    timeBarLandscapeSeekBar.setProgress(timerShaftBarLandscape.getZoomValue(), true);
                                } else {
                                    timeBarLandscapeSeekBar.setProgress(timerShaftBarLandscape.getZoomValue());
                                }
                            }
                        }
                    } else {
                        if (value <= afterViewHeight) {
                            if (timeBarZoomLandscapeView.getVisibility() != View.GONE) {
                                timeBarZoomLandscapeView.setVisibility(View.GONE);
                                timeBarZoomAfterLandscapeView.setVisibility(View.VISIBLE);
                            }
                            if (animator.getCurrentPlayTime() == animator.getDuration() || value == afterViewHeight) {
                                timeBarZoomAfterLandscapeView.setEnabled(true);
                            }
                        }
                    }

                }
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) timeBarZoomLandscapeView.getLayoutParams();
                layoutParams.height = value;
                timeBarZoomLandscapeView.setLayoutParams(layoutParams);

            }
        };
        // Created once, like the portrait pair. The heights come from the first landscape
        // expansion.
        if (valueAnimatorLandscape == null) {
            valueAnimatorLandscape = ValueAnimator.ofInt(afterViewHeight, viewHeight);
            valueAnimatorLandscape.setDuration(1000);
            valueAnimatorLandscape.addUpdateListener(animatorUpdateListener);
        }
        if (valueAnimatorDismissLandscape == null) {
            valueAnimatorDismissLandscape = ValueAnimator.ofInt(viewHeight, afterViewHeight);
            valueAnimatorDismissLandscape.setDuration(1000);
            valueAnimatorDismissLandscape.addUpdateListener(animatorUpdateListener);
        }
        // Expansion starts only when neither landscape animator is running. The landscape slider
        // then collapses 5 s later unless a touch inside it holds it open.
        if (!valueAnimatorLandscape.isRunning() && !valueAnimatorDismissLandscape.isRunning()) {
            KLog.d("debug timeBarZoomView onTouch start");
            timeBarZoomAfterLandscapeView.setEnabled(false);
            isTimeBarZoomViewShowingLandscape = true;
            valueAnimatorLandscape.start();
            rootView.addListener(dispatchMotionEventListenerLandscape);
            isCanDismissTimeBarZoomViewLandscape = true;
            timeBarZoomLandscapeView.postDelayed(dismissTimeBarZoomViewLandscape, LANDSCAPE_SHOW_TIMEOUT);
        }
    }

    private final Runnable dismissTimeBarZoomViewLandscape = new Runnable() {
        @Override
        public void run() {
            // Uses the landscape flags only. The landscape menu listener also calls this directly
            // when it hides the whole landscape layout.
            if (isCanDismissTimeBarZoomViewLandscape && isTimeBarZoomViewShowingLandscape && !valueAnimatorDismissLandscape.isRunning()) {
                isCanDismissTimeBarZoomViewLandscape = false;
                isTimeBarZoomViewShowingLandscape = false;
                rootView.removeListener(dispatchMotionEventListenerLandscape);
                valueAnimatorDismissLandscape.start();
            }
        }
    };

    /**
     * Watches rootView touches while the landscape slider is open. A press inside keeps it open, a
     * press outside collapses it at once, and a release reschedules the collapse.
     */
    private final CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener dispatchMotionEventListenerLandscape = new CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                isCanDismissTimeBarZoomViewLandscape = true;
                timeBarZoomView.removeCallbacks(dismissTimeBarZoomView);
                timeBarZoomLandscapeView.postDelayed(dismissTimeBarZoomViewLandscape, LANDSCAPE_SHOW_TIMEOUT);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isTouchItem(timeBarZoomLandscapeView, event)) {
                    isCanDismissTimeBarZoomViewLandscape = false;
                    timeBarZoomLandscapeView.removeCallbacks(dismissTimeBarZoomViewLandscape);
                } else {
                    isCanDismissTimeBarZoomViewLandscape = true;
                    timeBarZoomLandscapeView.removeCallbacks(dismissTimeBarZoomViewLandscape);
                    dismissTimeBarZoomViewLandscape.run();
                }
            }
        }
    };

    /**
     * Shows only the date part of currentDateCalendar, in the app locale's short date style.
     * Playback time labels use zeroTimeFormat instead.
     */
    private void showDate() {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getDefaultLocal());
        String time = dateFormat.format(currentDateCalendar.getTime());
        currentTimeTextView.setText(time);
    }

    /**
     * Compares year, month and day of now against currentDateCalendar, both taken through
     * default-time-zone calendars. Time of day is ignored, so 00:00:01 and 23:59 on the same date
     * both count as today.
     */
    private boolean isToday() {
        final long now = System.currentTimeMillis();
        final long currentRec = currentDateCalendar.getTimeInMillis();
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTimeInMillis(now);
        Calendar calendarCurrentRec = Calendar.getInstance();
        calendarCurrentRec.setTimeInMillis(currentRec);
        int yearNow = calendarNow.get(Calendar.YEAR);
        int monthNow = calendarNow.get(Calendar.MONTH);
        int dayNow = calendarNow.get(Calendar.DAY_OF_MONTH);

        int yearRec = calendarCurrentRec.get(Calendar.YEAR);
        int monthRec = calendarCurrentRec.get(Calendar.MONTH);
        int dayRec = calendarCurrentRec.get(Calendar.DAY_OF_MONTH);
        return yearNow == yearRec && monthNow == monthRec && dayNow == dayRec;
    }

    /**
     * Same day comparison for two given calendars. playbackProcess uses it to test a play time
     * against the browsed date.
     */
    private boolean isToday(Calendar calendarNow, Calendar calendarCurrentRec) {
        int yearNow = calendarNow.get(Calendar.YEAR);
        int monthNow = calendarNow.get(Calendar.MONTH);
        int dayNow = calendarNow.get(Calendar.DAY_OF_MONTH);

        int yearRec = calendarCurrentRec.get(Calendar.YEAR);
        int monthRec = calendarCurrentRec.get(Calendar.MONTH);
        int dayRec = calendarCurrentRec.get(Calendar.DAY_OF_MONTH);
        return yearNow == yearRec && monthNow == monthRec && dayNow == dayRec;
    }

    /**
     * Does nothing when the value equals currentRecordType. Otherwise it stores the value, shows
     * it as a string resource and sends action 15 with its 0..8 index from recordRes2TypeValue.
     */
    private void chooseRecordType(int type) {
        if (currentRecordType == type) {
            return;
        }
        currentRecordType = type;
        currentRecordTypeTextView.setText(type);

        int action = recordRes2TypeValue(type);
        getHsMediaPlayerView().action(15, action);
    }

    /**
     * Maps the nine record-type string resources to indices 0..8 in the same order as the array in
     * typeValue2RecordRes. Any other id falls back to 0, the all-types entry.
     */
    private int recordRes2TypeValue(int res) {
        int value = 0;
        if (res == R.string.all_type_event) {
            value = 0;
        } else if (res == R.string.alert_push) {
            value = 1;
        } else if (res == R.string.timing_type_event) {
            value = 2;
        } else if (res == R.string.area_type_event) {
            value = 3;
        } else if (res == R.string.outofbounds_type_event) {
            value = 4;
        } else if (res == R.string.wandering_type_event) {
            value = 5;
        } else if (res == R.string.people_gather_type_event) {
            value = 6;
        } else if (res == R.string.car_shape_type_event) {
            value = 7;
        } else if (res == R.string.external_alarm_type_event) {
            value = 8;
        }
        return value;
    }

    /**
     * Converts a player file type flag into a string resource. getRecType first turns the flag
     * into an index, and indices outside 0..8 show the all-types label. For example, 0x40 becomes
     * 3 and gives area_type_event, while an unmatched 0x10 stays 16 and falls back to all types.
     */
    private int typeValue2RecordRes(int type) {
        type = getRecType(type);
        int[] ress = new int[]{
                R.string.all_type_event,
                R.string.alert_push,
                R.string.timing_type_event,
                R.string.area_type_event,
                R.string.outofbounds_type_event,
                R.string.wandering_type_event,
                R.string.people_gather_type_event,
                R.string.car_shape_type_event,
                R.string.external_alarm_type_event,
        };
        if (type < 0 || type >= 9) {
            return ress[0];
        }
        return ress[type];
    }

    /**
     * Converts dp to pixels with the display density, rounding half up. For example, at density
     * 1.5, 40 dp gives 40 * 1.5 + 0.5 = 60.5, and the cast truncates it to 60.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Swaps the landscape main menu for the screen-layout switch menu. The landscape touch
     * listener treats that menu as a tap target that does not trigger hiding.
     */
    @Override
    public void landscapeShowSwitchScreen() {
        animationDismissView(landscapeMainMenuLayoutView);
        animationShowView(landscapeScreenSwitchLayoutView);
    }


    /**
     * Keeps the record-type label in step with the type of the file the player reports, without
     * sending action 15 back.
     */
    @Override
    public void currentPlaybackFileType(int fileType) {
        super.currentPlaybackFileType(fileType);
        currentRecordType = typeValue2RecordRes(fileType);
        currentRecordTypeTextView.setText(currentRecordType);
    }

    @Override
    public void onPlayerStateChange(int playerState) {
        // state 0 or bits 0x01 / 0x08 disable the controls and clear the time bars
        if (playerState == 0 ||
                (playerState & 0x01) > 0 ||
                (playerState & 0x08) > 0) {
            // Level 1 is set on every play, pause and rate control before disabling it, so a
            // stopped player always shows the same idle icons.
            setImageLevel(mainMenuPlayCtrlTextView, 1);
            mainMenuPlayCtrlTextView.setEnabled(false);
            landscapePauseView.setImageLevel(1);
            landscapePauseView.setEnabled(false);
            setImageLevel(mainMenuRateTextView, 1);
            mainMenuRateTextView.setEnabled(false);
            landscapeRateImageView.setImageLevel(1);
            landscapeRateImageView.setEnabled(false);
            // The time bars are cleared of record regions and re-centred on the current moment
            // rather than on the browsed date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            timerShaftBar.setRefereshPlayTimeWithPlayer();
            timerShaftBar.setTimeShaftItems(new ArrayList<TimerShaftRegionItem>());
            timerShaftBar.resetCalendar(calendar);
            timerShaftBarLandscape.setRefereshPlayTimeWithPlayer();
            timerShaftBarLandscape.setTimeShaftItems(new ArrayList<>());
            timerShaftBarLandscape.resetCalendar(calendar);
        } else {
            // The controls are re-enabled only when bit 0x04 is set and bit 0x02 is clear. Any
            // other non-idle state leaves their enabled flags as they were.
            if ((playerState & 0x02) <= 0 &&
                    (playerState & 0x04) > 0) {
                mainMenuPlayCtrlTextView.setEnabled(true);
                landscapePauseView.setEnabled(true);
                mainMenuRateTextView.setEnabled(true);
                landscapeRateImageView.setEnabled(true);
            }
            // Only the play/pause icons react to bit 0x100: level 2 when it is set, level 1 when
            // it is clear. Rate icons are left to playbackRate.
            if ((playerState & 0x100) > 0) {
                setImageLevel(mainMenuPlayCtrlTextView, 2);
                landscapePauseView.setImageLevel(2);
            }
            if ((playerState & 0x100) == 0) {
                setImageLevel(mainMenuPlayCtrlTextView, 1);
                landscapePauseView.setImageLevel(1);
            }
        }
    }


    /**
     * Turns each reported file into a time-bar region from its start and end times plus its file
     * type. A null list yields an empty region list, which clears both bars. The list is kept for
     * replay after rotation.
     */
    @Override
    public void playbackSearchRecordFiles(List<TVideoFile> currentRecordFiles) {
        super.playbackSearchRecordFiles(currentRecordFiles);
        currentPlayRecordFiles = currentRecordFiles;
        List<TimerShaftRegionItem> regionItems = new ArrayList<>();
        if (currentRecordFiles != null) {
            for (TVideoFile file : currentRecordFiles) {
                regionItems.add(new TimerShaftRegionItem(file.startTime.getTimeInMillis(),
                        file.endTime.getTimeInMillis(),
                        file.getFileType()));
            }
        }
        timerShaftBar.setRefereshPlayTimeWithPlayer();
        timerShaftBar.setTimeShaftItems(regionItems);
        timerShaftBarLandscape.setRefereshPlayTimeWithPlayer();
        timerShaftBarLandscape.setTimeShaftItems(regionItems);
    }


    /**
     * The last play time given to playbackProcess, after a 0 has been replaced by the current
     * time. It is used by the time-bar listener and replayed after rotation.
     */
    private long currentScreenPlayTime;

    /**
     * Moves both bars' play cursors and both time labels to the reported time, then makes that
     * time's day the browsed date.
     */
    @Override
    public void playbackProcess(long time) {
        super.playbackProcess(time);
        // A 0 time is treated as now. This also covers the rotation replay before any progress has
        // arrived.
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        currentScreenPlayTime = time;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        if (!isToday(calendar, currentDateCalendar)) {
            // 60 * 1000 * 60 is 3,600,000 ms, one hour. The bars are re-centred only when the play
            // time falls on another day and is more than an hour from the browsed calendar. For
            // example, 23:30 against 00:10 the next day is 40 minutes apart, so they are not
            // reset.
            if (Math.abs(time - currentDateCalendar.getTimeInMillis()) > (60 * 1000 * 60)) {
                timerShaftBar.resetCalendar(calendar);
                timerShaftBarLandscape.resetCalendar(calendar);
            }
        }

        timerShaftBar.setRefereshPlayTimeWithPlayer();
        timerShaftBar.setPlayCalendar(calendar);
        timerShaftBarLandscape.setRefereshPlayTimeWithPlayer();
        timerShaftBarLandscape.setPlayCalendar(calendar);

        final String time1 = zeroTimeFormat.format(new Date(time));
        landscapePlayTimeTextView.setText(time1);
        currentPlayTimeTextView.setText(time1);

        // Done last, after the day check above has compared against the previous browsed date.
        currentDateCalendar.setTimeInMillis(time);
        showDate();
    }

    /**
     * Records the reported rate and converts it into a 1-based position, 1..8, with unknown rates
     * falling back to 1. Position 1 is rate 1, positions 2..4 are 136, 132 and 130, and positions
     * 5..8 are 2, 4, 8 and 16.
     */
    @Override
    public void playbackRate(int rate) {
        super.playbackRate(rate);
        int position = 1;
        KLog.d("debug playback speed current rate = " + rate);
        currentRate = rate;
        switch (rate) {
            case 136:
                position = 2;
                break;
            case 132:
                position = 3;
                break;
            case 130:
                position = 4;
                break;
            case 1:
                position = 1;
                break;
            case 2:
                position = 5;
                break;
            case 4:
                position = 6;
                break;
            case 8:
                position = 7;
                break;
            case 16:
                position = 8;
                break;
            default:
                position = 1;
                break;
        }
        // Ordered by position minus one. For example, rate 4 gives position 6, and index 5 here is
        // landscapeSwitchSpeed4TextView. This order differs from the click arrays in initView, so
        // a change to one does not carry over to the other.
        final TextView[] rateTextViews = new TextView[]{
                landscapeSwitchSpeed1TextView,
                landscapeSwitchSpeed18TextView,
                landscapeSwitchSpeed14TextView,
                landscapeSwitchSpeed12TextView,
                landscapeSwitchSpeed2TextView,
                landscapeSwitchSpeed4TextView,
                landscapeSwitchSpeed8TextView,
                landscapeSwitchSpeed16TextView,
        };
        // Exactly one speed option is activated, and every other one is cleared.
        for (int i = 0; i < rateTextViews.length; i++) {
            if (i == position - 1) {
                rateTextViews[i].setActivated(true);
            } else {
                rateTextViews[i].setActivated(false);
            }
        }
        // The same position is used as the drawable level for both rate icons, so their level
        // lists must follow this 1..8 order.
        setImageLevel(mainMenuRateTextView, position);
        landscapeRateImageView.setImageLevel(position);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void animationShowView(View view) {
        super.animationShowView(view);
    }

    /**
     * Swaps the portrait and landscape control sets when the orientation changes, then redraws
     * both time bars after 500 ms from the saved record list and play time.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            // The landscape date picker is closed so it does not stay open over the portrait
            // layout.
            if (horizontalPlaybackDateTimePickerDialogFragment != null) {
                horizontalPlaybackDateTimePickerDialogFragment.dismiss();
            }
            animationDismissView(landscapeLayoutView);
            animationShowView(customTitleView);
            animationShowView(portraitMenuView);
            animationShowView(portraitMainView);
            // With screen size code 6, the player's window arrangement is switched between 3 and 2
            // on rotation, in opposite directions for portrait and landscape.
            if (getCurrentScreenSize() == 6) {
                getHsMediaPlayerView().switchWindow(3, 2);
            }
            // Stops the landscape auto-hide touch handling. handleLandscapeMenuShowAndHide adds it
            // again on the next landscape change.
            rootView.removeListener(customDispatchMotionEventListener);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            animationDismissView(customTitleView);
            animationDismissView(portraitMenuView);
            animationDismissView(portraitMainView);
            animationDismissView(landscapeScreenSwitchLayoutView);
            animationShowView(landscapeLayoutView);
            // Starts the 5 s auto-hide timer and registers the touch listener that shows or hides
            // the landscape menus.
            handleLandscapeMenuShowAndHide();

            if (getCurrentScreenSize() == 6) {
                getHsMediaPlayerView().switchWindow(2, 3);
            }
        }
        // The replay is delayed so the bars can lay out in their new sizes first. playbackProcess
        // then turns a saved 0 into the current time.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playbackSearchRecordFiles(currentPlayRecordFiles);
                playbackProcess(currentScreenPlayTime);
            }
        }, 500);
    }

    /**
     * With an empty device mark it stops after the base refresh. Otherwise stream switching is
     * disabled for device type 1 or IoT devices and enabled for all others, on whichever of the
     * two stream views exist.
     */
    @Override
    public void refreshCurrentDeviceInfo() {
        super.refreshCurrentDeviceInfo();
        if (TextUtils.isEmpty(getDeviceMark())) {
            return;
        }
        if (getDeviceType() == 1 || isIotDevice()) {
            if (getStreamTextView() != null) {
                getStreamTextView().setEnabled(false);
            }
            if (getStreamTextLandView() != null) {
                getStreamTextLandView().setEnabled(false);
            }
        } else {
            if (getStreamTextView() != null) {
                getStreamTextView().setEnabled(true);
            }
            if (getStreamTextLandView() != null) {
                getStreamTextLandView().setEnabled(true);
            }
        }
    }

    /**
     * Landscape menus hide this many milliseconds after the last finger lift (5 s).
     */
    private static final long LANDSCAPE_HIDE_TIMEOUT = 5000;

    /**
     * Clears any pending hide before posting a new one, so only one hide timer is ever queued. It
     * can be called more than once, but the rootView listener registration happens on each call.
     */
    private void handleLandscapeMenuShowAndHide() {
        isLandscapeAction = false;
        landscapeLayoutView.removeCallbacks(landscapeHideWork);
        landscapeLayoutView.postDelayed(landscapeHideWork, LANDSCAPE_HIDE_TIMEOUT);
        rootView.addListener(customDispatchMotionEventListener);
    }

    /**
     * Returns false as soon as the touch lands on any listed landscape control, the time bar or
     * the zoom slider, so taps on controls never hide the menu. A touch on none of them returns
     * true.
     */
    private boolean isCanHideLandscapeLayout(MotionEvent event) {
        View[] isDontHideViews = new View[]{
                screenshotLandView,
                recordLandView,
                voiceImageLandView,
                streamTextLandView,
                landscapePauseView,
                landscapePlayTimeTextView,
                landscapeRateImageView,
                landscapeScreenSwitchLayoutView,
                timeBarZoomLandscapeView,
                timerShaftBarLandscape,
                timeBarZoomAfterLandscapeView,
                landscapeSwitchScreenView,
                landscapeCloseItemView,
                landscapeCloseAllView,
                landscapeSwitchSpeedView,
        };
        boolean isCanHideLandscapeLayout = true;
        for (View isDontHideView : isDontHideViews) {
            isCanHideLandscapeLayout = !isTouchItem(isDontHideView, event);
            if (!isCanHideLandscapeLayout) {
                break;
            }
        }
        return isCanHideLandscapeLayout;
    }

    /**
     * Active only in landscape. A press on an empty area hides the visible menus, the speed panel
     * and the zoom slider, or shows the main menu if it is hidden. Every release rearms the
     * auto-hide timer.
     */
    private final CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener customDispatchMotionEventListener = new CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent event) {
            if (!isPortrait) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Set before any hiding so a pending landscapeHideWork that fires during the
                    // press does nothing.
                    isLandscapeAction = true;
                    int visibility = landscapeLayoutView.getVisibility();
                    landscapeLayoutView.removeCallbacks(landscapeHideWork);
                    if (visibility == View.VISIBLE) {
                        boolean isCanHideLandscapeLayout = isCanHideLandscapeLayout(event);
                        if (isCanHideLandscapeLayout) {
                            animationDismissView(landscapeLayoutView);
                            animationDismissView(landscapeScreenSwitchLayoutView);
                            animationDismissView(landscapeSwitchSpeedView);
                            isCanDismissTimeBarZoomViewLandscape = true;
                            timeBarZoomLandscapeView.removeCallbacks(dismissTimeBarZoomViewLandscape);
                            // isTimeBarZoomViewShowingLandscape is checked before the animator
                            // inside the runnable. When the slider was never opened, this call
                            // returns without touching the still-null animator.
                            dismissTimeBarZoomViewLandscape.run();
                        }
                    } else {
                        animationDismissView(landscapeSwitchSpeedView);
                        animationDismissView(landscapeScreenSwitchLayoutView);
                        animationShowView(landscapeLayoutView);
                        animationShowView(landscapeMainMenuLayoutView);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isLandscapeAction = false;
                    landscapeLayoutView.removeCallbacks(landscapeHideWork);
                    landscapeLayoutView.postDelayed(landscapeHideWork, LANDSCAPE_HIDE_TIMEOUT);
                }
            }
        }
    };

    /**
     * Hides the landscape layout and the screen-switch menu, unless a finger is currently down.
     */
    private final Runnable landscapeHideWork = new Runnable() {
        @Override
        public void run() {
            if (isLandscapeAction) {
                return;
            }
            animationDismissView(landscapeLayoutView);
            animationDismissView(landscapeScreenSwitchLayoutView);
        }
    };

    /**
     * Every date format and calendar created directly by this class uses this app-chosen locale.
     */
    private Locale getDefaultLocal() {
        return LanguageManager.getAppLocal();
    }

    /**
     * Overwrites hour, minute and second on the given calendar in place and returns its millis,
     * leaving milliseconds unchanged. For example, a calendar at 14:25:07.300 becomes 00:00:01.300
     * of the same day.
     */
    private long getTime(Calendar calendar, int hour, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar.getTimeInMillis();
    }

    /**
     * Opens the device chooser with argument 1, whereas the title-bar device button passes
     * Integer.MAX_VALUE.
     */
    @Override
    public void toChooseDeviceForPlay() {
        super.toChooseDeviceForPlay();
        ChooseDeviceToPlayActivity.startPlayback(requireContext(), 1);
    }

    /**
     * Converts single-bit file type flags into indices 0..8 for typeValue2RecordRes. A value
     * matching none of the flags is returned unchanged, so a raw 0..8 index passes straight
     * through.
     */
    private int getRecType(int type) {
        if (type == 0x04) {
            type = 0;
        } else if (type == 0x01) {//告警推送
            type = 1;
        } else if (type == 0x02) {//定时录像
            type = 2;
        } else if (type == 0x40) {//区域入侵
            type = 3;
        } else if (type == 0x100) {//越界侦测
            type = 4;
        } else if (type == 0x200) {
            type = 5;
        } else if (type == 0x80) {//人员聚集
            type = 6;
        } else if (type == 0x800) {//车辆形状侦测
            type = 7;
        } else if (type == 0x08) {//外部报警
            type = 8;
        }
        return type;
    }

    /**
     * All four dialogs are created on first use and reused. Their listeners capture this fragment
     * and read its current state each time they fire.
     */
    private SelectSpeedMultiplierFragment selectSpeedMultiplierFragment;
    private PlaybackRecordTypeChooseDialogFragment playbackRecordTypeChooseDialogFragment;
    private PlaybackDateTimePickerDialogFragment playbackDatePickerDialogFragment;
    private HorizontalPlaybackDateTimePickerDialogFragment horizontalPlaybackDateTimePickerDialogFragment;

    /**
     * Closes the type dialog first, then hands the dialog's chosen value to chooseRecordType,
     * which skips the player call when the value is unchanged.
     */
    private final PlaybackRecordTypeChooseDialogFragment.ChooseTypeListener chooseTypeListener = new PlaybackRecordTypeChooseDialogFragment.ChooseTypeListener() {
        @Override
        public void onChooseType(int choosePosition) {
            playbackRecordTypeChooseDialogFragment.dismiss();
            chooseRecordType(choosePosition);
        }
    };
}
