/*
 * Shows a fixed list of eight question rows whose answers expand and collapse on tap. Each row has
 * a tap layout, an answer TextView, an arrow ImageView and a boolean state. Its toggle method
 * flips the state, then shows the answer with the pull-up arrow when true or hides it with the
 * dropdown arrow when false. The rows are independent, so any number can be open at once.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class CommonProblemActivity extends HsBaseActivity {
    /**
     * Tap targets; initView gives each one a listener that calls its own toggle method.
     */
    private View accountProblemLayout;
    private View loginProblemLayout;
    private View addDeviceProblemLayout;
    private View searchVideoProblemLayout;
    private View previewLagProblemLayout;
    private View equipmentOnlineProblemLayout;
    private View previewAndDeleteProblemLayout;
    private View passwordInputProblemLayout;
    /**
     * Answer texts, switched between VISIBLE and GONE by the toggles.
     */
    private TextView accountProblem;
    private TextView loginProblem;
    private TextView addDeviceProblem;
    private TextView searchVideoProblem;
    private TextView previewLagProblem;
    private TextView equipmentOnlineProblem;
    private TextView previewAndDeleteProblem;
    private TextView passwordInputProblem;
    /**
     * Arrow icons, set to the pull-up image when the answer is shown and the dropdown image when
     * it is hidden.
     */
    private ImageView accountProblemImage;
    private ImageView loginProblemImage;
    private ImageView addDeviceProblemImage;
    private ImageView searchVideoProblemImage;
    private ImageView previewLagProblemImage;
    private ImageView equipmentOnlineProblemImage;
    private ImageView previewAndDeleteProblemImage;
    private ImageView passwordInputProblemImage;
    /**
     * True means shown; it starts true, so the first tap on the account row sets it false and
     * hides the answer. The state is only changed by the toggles and never read from the views, so
     * the toggles assume the layout's starting visibility matches it.
     */
    private boolean accountProblemState = true;
    /**
     * Starts false, so the first tap on each of these rows shows its answer.
     */
    private boolean loginProblemState = false;
    private boolean addDeviceProblemState = false;
    private boolean searchVideoProblemState = false;
    private boolean previewLagProblemState = false;
    private boolean equipmentOnlineProblemState = false;
    private boolean previewAndDeleteProblemState = false;
    private boolean passwordInputProblemState = false;

    /**
     * Opens this screen from any Context; it takes no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CommonProblemActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // The title comes from a string resource; the root and the title bar take the same
        // background colour.
        getCustomTitleView().setTitleContent(R.string.common_problem);
        initView();
    }

    /**
     * Every layout, text and arrow is looked up before the listeners are attached, since the
     * toggles use the text and arrow fields.
     */
    private void initView() {
        accountProblemLayout = findViewById(R.id.account_problem_layout);
        loginProblemLayout = findViewById(R.id.login_problem_layout);
        addDeviceProblemLayout = findViewById(R.id.add_device_problem_layout);
        searchVideoProblemLayout = findViewById(R.id.search_video_problem_layout);
        previewLagProblemLayout = findViewById(R.id.preview_lag_problem_layout);
        equipmentOnlineProblemLayout = findViewById(R.id.equipment_online_problem_layout);
        previewAndDeleteProblemLayout = findViewById(R.id.preview_and_delete_problem_layout);
        passwordInputProblemLayout = findViewById(R.id.password_input_problem_layout);

        accountProblem = findViewById(R.id.account_problem);
        loginProblem = findViewById(R.id.login_problem);
        addDeviceProblem = findViewById(R.id.add_device_problem);
        searchVideoProblem = findViewById(R.id.search_video_problem);
        previewLagProblem = findViewById(R.id.preview_lag_problem);
        equipmentOnlineProblem = findViewById(R.id.equipment_online_problem);
        previewAndDeleteProblem = findViewById(R.id.preview_and_delete_problem);
        passwordInputProblem = findViewById(R.id.password_input_problem);

        accountProblemImage = findViewById(R.id.account_problem_image);
        loginProblemImage = findViewById(R.id.login_problem_image);
        addDeviceProblemImage = findViewById(R.id.add_device_problem_image);
        searchVideoProblemImage = findViewById(R.id.search_video_problem_image);
        previewLagProblemImage = findViewById(R.id.preview_lag_problem_image);
        equipmentOnlineProblemImage = findViewById(R.id.equipment_online_problem_image);
        previewAndDeleteProblemImage = findViewById(R.id.preview_and_delete_problem_image);
        passwordInputProblemImage = findViewById(R.id.password_input_problem_image);

        // Each lambda ignores the tapped view and calls the matching toggle, so a tap on one row
        // never affects another row.
        accountProblemLayout.setOnClickListener(view -> {
            accountProblem();
        });
        loginProblemLayout.setOnClickListener(view -> {
            loginProblem();
        });
        addDeviceProblemLayout.setOnClickListener(view -> {
            addDeviceProblem();
        });
        searchVideoProblemLayout.setOnClickListener(view -> {
            searchVideoProblem();
        });
        previewLagProblemLayout.setOnClickListener(view -> {
            previewLagProblem();
        });
        equipmentOnlineProblemLayout.setOnClickListener(view -> {
            equipmentOnlineProblem();
        });
        previewAndDeleteProblemLayout.setOnClickListener(view -> {
            previewAndDeleteProblem();
        });
        passwordInputProblemLayout.setOnClickListener(view -> {
            passwordInputProblem();
        });
    }

    /**
     * Flips first, then applies: for example, true becomes false, the answer goes GONE and the
     * arrow becomes the dropdown image.
     */
    private void accountProblem() {
        // The state field is the only record of whether the answer is open; visibility is never
        // read back.
        accountProblemState = !accountProblemState;
        if (accountProblemState) {
            accountProblem.setVisibility(View.VISIBLE);
            accountProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            accountProblem.setVisibility(View.GONE);
            accountProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

    /**
     * Same flip-then-apply toggle for the login row; from its false start, one tap shows the
     * answer with the pull-up arrow and a second tap hides it.
     */
    private void loginProblem() {
        loginProblemState = !loginProblemState;
        if (loginProblemState) {
            loginProblem.setVisibility(View.VISIBLE);
            loginProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            loginProblem.setVisibility(View.GONE);
            loginProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

    /**
     * Toggle for the add-device row; the state follows tap parity, so after three taps it is true
     * and the answer is shown.
     */
    private void addDeviceProblem() {
        addDeviceProblemState = !addDeviceProblemState;
        if (addDeviceProblemState) {
            addDeviceProblem.setVisibility(View.VISIBLE);
            addDeviceProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            addDeviceProblem.setVisibility(View.GONE);
            addDeviceProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

    /**
     * Toggle for the video-search row; opening it leaves every other row as it was.
     */
    private void searchVideoProblem() {
        searchVideoProblemState = !searchVideoProblemState;
        if (searchVideoProblemState) {
            searchVideoProblem.setVisibility(View.VISIBLE);
            searchVideoProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            searchVideoProblem.setVisibility(View.GONE);
            searchVideoProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

    /**
     * Toggle for the preview-lag row; GONE rather than INVISIBLE lets the rows below move up when
     * it closes.
     */
    private void previewLagProblem() {
        previewLagProblemState = !previewLagProblemState;
        if (previewLagProblemState) {
            previewLagProblem.setVisibility(View.VISIBLE);
            previewLagProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            previewLagProblem.setVisibility(View.GONE);
            previewLagProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

    /**
     * Toggle for the device-online row; the icon and visibility are always set together, so they
     * cannot drift apart after a tap.
     */
    private void equipmentOnlineProblem() {
        equipmentOnlineProblemState = !equipmentOnlineProblemState;
        if (equipmentOnlineProblemState) {
            equipmentOnlineProblem.setVisibility(View.VISIBLE);
            equipmentOnlineProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            equipmentOnlineProblem.setVisibility(View.GONE);
            equipmentOnlineProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

    /**
     * Toggle for the preview-and-delete row, following the same rules as the others.
     */
    private void previewAndDeleteProblem() {
        previewAndDeleteProblemState = !previewAndDeleteProblemState;
        if (previewAndDeleteProblemState) {
            previewAndDeleteProblem.setVisibility(View.VISIBLE);
            previewAndDeleteProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            previewAndDeleteProblem.setVisibility(View.GONE);
            previewAndDeleteProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

    /**
     * Toggle for the password-input row; with its false start, an even number of taps leaves the
     * answer hidden.
     */
    private void passwordInputProblem() {
        passwordInputProblemState = !passwordInputProblemState;
        if (passwordInputProblemState) {
            passwordInputProblem.setVisibility(View.VISIBLE);
            passwordInputProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            passwordInputProblem.setVisibility(View.GONE);
            passwordInputProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }
}
