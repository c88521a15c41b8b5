/*
 * Menu page that leads to one of three feedback forms, or to the list of past feedback through the
 * title bar's right-hand text. Each menu row opens FeedbackContentActivity with a type code (0
 * abnormal feedback, 1 function suggestion, 2 other issues). That screen uses the code to pick its
 * labels and sends it with the upload.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class FeedbackActivity extends HsBaseActivity {

    /**
     * Kept as fields, but only used inside initView to attach click handlers.
     */
    private View abnormalFeedbackLayout, functionSuggestionLayout, otherIssuesLayout;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.feedback);
        // The right-hand title text doubles as the link to FeedbackRecordActivity.
        getCustomTitleView().setTitleRightContent(getString(R.string.feedback_record));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackRecordActivity.start(FeedbackActivity.this);
            }
        });

        // Runs after setContentView, because initView looks up the row views in that layout.
        initView();

    }

    private void initView() {
        abnormalFeedbackLayout = findViewById(R.id.abnormal_feedback_layout);
        functionSuggestionLayout = findViewById(R.id.function_suggestion_layout);
        otherIssuesLayout = findViewById(R.id.other_issues_layout);

        // These numbers must match the type constants FeedbackContentActivity checks; any other
        // number opens that form with its default exception-feedback labels.
        abnormalFeedbackLayout.setOnClickListener(view -> FeedbackContentActivity.start(this, 0));
        functionSuggestionLayout.setOnClickListener(view -> FeedbackContentActivity.start(this, 1));
        otherIssuesLayout.setOnClickListener(view -> FeedbackContentActivity.start(this, 2));
    }


}
