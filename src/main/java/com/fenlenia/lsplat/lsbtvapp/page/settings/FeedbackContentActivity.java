/*
 * Collects one piece of user feedback, made of typed text, an optional account string and up to
 * three images, and hands it to FeedbackViewModel for upload. The type passed to start picks the
 * title, type label and hint, and travels with the upload. Images come from a picker dialog
 * listing device photos that are scanned from MediaStore on a worker thread, or from the system
 * gallery or camera. Each route first goes through a permission request, and the flag field
 * records which route hasPermissionCanToDo then takes. Chosen images live in imageSelectList,
 * which the horizontal adapter displays and edits in place.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.settings.FeedbackViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.FeedbackTakeImageFragment;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.photo.CameraPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackContentActivity extends HsBaseActivity implements FeedbackTakeImageFragment.FeedbackTakeImageListener {

    /**
     * Feedback type codes; they match the numbers FeedbackActivity passes to start and are sent
     * unchanged to the upload.
     */
    private static final int EXCEPTION_FEEDBACK = 0;
    private static final int FUNCTION_FEEDBACK = 1;
    private static final int OTHER_FEEDBACK = 2;

    /**
     * Images that will be submitted, in display order; the adapter, the add-button limit check and
     * the submit handler all read it, and deletions remove from it directly.
     */
    private final List<ImageBean> imageSelectList = new ArrayList<>();
    /**
     * Every JPEG or PNG found by the last MediaStore scan; each scan replaces it with a new list,
     * which is passed to the picker dialog.
     */
    private List<ImageBean> imageBeanList;
    /**
     * Cap checked by the add button; the picker dialog is told the remaining room, e.g. 3 - 1
     * selected = 2.
     */
    private static final int MAX_SELECT_SIZE = 3;
    private static final int GET_SYSTEM_PIC = 1;
    private static final int TO_SYSTEM_PIC = 2;
    private static final int TO_CAMERA_PIC = 3;

    /**
     * Selects the action hasPermissionCanToDo performs: 1 scans photos and shows the picker, 2
     * opens the system gallery, 3 opens the camera; 0 matches no branch.
     */
    private int flag = 0;
    private TextView feedbackType;
    private TextView feedbackSubmit;
    private TextView textNumber;
    private View submitImgAdd;
    private RecyclerView submitImgRecycler;
    private FeedbackContentAdapter feedbackContentAdapter;
    private EditText feedbackInput;
    private FeedbackTakeImageFragment FeedbackTakeImageDialog;
    private EditText accountInput;

    private FeedbackViewModel feedbackViewModel;
    /**
     * Stays as exception feedback when the intent carries no type extra.
     */
    private int feedbackTypeValue = EXCEPTION_FEEDBACK;

    /**
     * type should be 0, 1 or 2; any other value keeps the default exception title and is still
     * sent with the upload.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, FeedbackContentActivity.class);
        intent.putExtra("feedbackType", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_content);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // Default title; initView replaces it for function suggestions and other issues, so
        // initView must run after this line.
        getCustomTitleView().setTitleContent(R.string.abnormal_feedback);

        initView();

        // Read after initView, which reads the same extra separately to set the labels.
        Intent intent = getIntent();
        if (intent.hasExtra("feedbackType")) {
            feedbackTypeValue = intent.getIntExtra("feedbackType", EXCEPTION_FEEDBACK);
        }

        feedbackViewModel = ViewModelProviders.of(this).get(FeedbackViewModel.class);
        // The upload result ends the loading shown on submit; null is ignored, true closes the
        // page, and false leaves the form and its contents on screen.
        feedbackViewModel.getUploadFeedbackLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isUpload) {
                dismissLoading();
                if (isUpload == null) {
                    return;
                }
                if (isUpload) {
                    finish();
                }
            }
        });

    }

    private void initView() {
        accountInput = findViewById(R.id.account);
        feedbackInput = findViewById(R.id.feedback_input);
        feedbackType = findViewById(R.id.feedback_type);
        feedbackSubmit = findViewById(R.id.feedback_submit);
        textNumber = findViewById(R.id.text_number);
        submitImgAdd = findViewById(R.id.submit_img_add);
        submitImgRecycler = findViewById(R.id.submit_img_recycler);
        feedbackContentAdapter = new FeedbackContentAdapter(this);
        submitImgRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        submitImgRecycler.setAdapter(feedbackContentAdapter);

        Intent intent = getIntent();
        // Only function suggestions change the input hint; other issues keep the layout's default
        // hint with their own title and label.
        if (intent.getIntExtra("feedbackType", EXCEPTION_FEEDBACK) == FUNCTION_FEEDBACK) {
            getCustomTitleView().setTitleContent(R.string.function_suggestion);
            feedbackInput.setHint(R.string.Input_feedback_suggestion);
            feedbackType.setText(R.string.function_suggestion);
        } else if (intent.getIntExtra("feedbackType", EXCEPTION_FEEDBACK) == OTHER_FEEDBACK) {
            getCustomTitleView().setTitleContent(R.string.other_issues);
            feedbackType.setText(R.string.other_issues);
        }

        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the raw text, including spaces that the submit check later trims, e.g. 57
                // characters shows "57/200".
                textNumber.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submitImgAdd.setOnClickListener(v -> {
            // With three images already chosen the tap does nothing and no permission is
            // requested.
            if (imageSelectList.size() >= MAX_SELECT_SIZE) {
                return;
            }
            // Set before the request so hasPermissionCanToDo takes the photo-scan branch.
            flag = 1;
            requestPermissionsIml(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, getString(R.string.storage_permission));
        });

        feedbackSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty and blocks submission, while the account
                // field may be left empty.
                String content = feedbackInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showMessage(R.string.content_null);
                    feedbackInput.requestFocus();
                    return;
                }
                String account = accountInput.getText().toString().trim();
                // Only the paths are uploaded, in the order the images appear in the row.
                List<String> imageList = new ArrayList<>();
                for (ImageBean imageBean : imageSelectList) {
                    imageList.add(imageBean.getPath());
                }
                // Loading stays up until the view model posts a result to the observer set in
                // onCreate.
                showLoading();
                feedbackViewModel.upload(feedbackTypeValue, content, account, imageList);

            }
        });
    }

    //请求获取手机所有图片信息
    private void getAllPhotoInfo() {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh list on each call, so the picker never sees entries from an earlier
                // scan.
                imageBeanList = new ArrayList<>();
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver cr = getContentResolver();

                // All columns, limited to three MIME types, newest modification first; a null
                // cursor leaves the list empty and the picker still opens.
                Cursor cursor = cr.query(uri,
                        null,
                        MediaStore.MediaColumns.MIME_TYPE + " = ? or " + MediaStore.MediaColumns.MIME_TYPE + " = ? or " + MediaStore.MediaColumns.MIME_TYPE + " = ? ",
                        new String[]{"image/jpeg", "image/jpg", "image/png"},
                        MediaStore.MediaColumns.DATE_MODIFIED + " desc");

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // The path comes from the DATA column; each entry gets id 0 and starts
                        // unchosen.
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        String path = cursor.getString(columnIndex);
                        int imgNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        cursor.getString(imgNameIndex);
                        ImageBean imageBean = new ImageBean(0, path, false);
                        imageBeanList.add(imageBean);
                    }
                    cursor.close();
                }

                // The loading view and the dialog must be touched on the main thread, so the scan
                // hands back through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showPushRateDialog();
                    }
                });
            }
        }).start();

    }

    /**
     * Runs the action recorded in flag; flag keeps its value afterwards, so a later call repeats
     * the same branch until another request changes it.
     */
    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        if (flag == 1) {
            getAllPhotoInfo();
        } else if (flag == 2) {
            // Both media branches close the picker, if one exists, before launching the external
            // screen.
            if (FeedbackTakeImageDialog != null) {
                FeedbackTakeImageDialog.dismiss();
            }
            // Opens the system gallery for a JPEG, compressed and uncropped; the returned file is
            // appended as a chosen image, and an error leaves the list unchanged.
            AppCoreIml.getInstance().takePhotoAndGallery().systemGallery().jpg().compress(true).crop(false).apply(new CameraPhoto.CameraPhotoResultListener() {
                @Override
                public void cameraPhotoSuccess(File camera) {
                    imageSelectList.add(new ImageBean(0, camera.getAbsolutePath(), true));
                    feedbackContentAdapter.notifyDataSetChanged();
                }

                @Override
                public void cameraPhotoError() {
                }
            });
        } else if (flag == 3) {

            if (FeedbackTakeImageDialog != null) {
                FeedbackTakeImageDialog.dismiss();
            }
            // Same as the gallery branch, but captures a new photo with the camera.
            AppCoreIml.getInstance().takePhotoAndGallery().takePhoto().jpg().compress(true).crop(false).apply(new CameraPhoto.CameraPhotoResultListener() {
                @Override
                public void cameraPhotoSuccess(File camera) {
                    imageSelectList.add(new ImageBean(0, camera.getAbsolutePath(), true));
                    feedbackContentAdapter.notifyDataSetChanged();
                }

                @Override
                public void cameraPhotoError() {
                }
            });
        }
    }

    //选择图片
    private void showPushRateDialog() {
        // Posted to the decor view, so the dialog is shown in a later main-thread pass rather than
        // inside the caller.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // A new dialog is created whenever none is showing, so it gets the current image
                // list and remaining limit.
                if (FeedbackTakeImageDialog == null || !FeedbackTakeImageDialog.isAdded()) {
                    FeedbackTakeImageDialog = new FeedbackTakeImageFragment(imageBeanList);
                    // The limit is set only on a new dialog, e.g. with one image already chosen, 3
                    // - 1 = 2 more may be picked.
                    FeedbackTakeImageDialog.setMaxSelectLength(MAX_SELECT_SIZE - imageSelectList.size());
                }
                FeedbackTakeImageDialog.show(getSupportFragmentManager(), "pushRateDialog");
            }
        });
    }

    /**
     * Called by the picker with the user's picks; they are appended after the existing images, and
     * nothing checks for a path that is already in the list.
     */
    @Override
    public void toFeedbackTakeImageSure(List<ImageBean> selectList) {
        if (FeedbackTakeImageDialog != null) {
            FeedbackTakeImageDialog.dismiss();
        }
        imageSelectList.addAll(selectList);
        feedbackContentAdapter.notifyDataSetChanged();
    }

    @Override
    public void toAlbum() {
        // Recorded before the request so hasPermissionCanToDo opens the system gallery; the picker
        // is closed right after the request, whatever its outcome.
        flag = 2;
        requestPermissionsIml(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.watermark));
        if (FeedbackTakeImageDialog != null) {
            FeedbackTakeImageDialog.dismiss();
        }
    }

    @Override
    public void toTakePhoto() {
        // Recorded before the request so hasPermissionCanToDo opens the camera; the picker is
        // closed right after the request, whatever its outcome.
        flag = 3;
        requestPermissionsIml(Manifest.permission.CAMERA, getString(R.string.camera_permi));
        if (FeedbackTakeImageDialog != null) {
            FeedbackTakeImageDialog.dismiss();
        }
    }

    /**
     * Horizontal row of the chosen images, backed directly by imageSelectList rather than by a
     * copy.
     */
    class FeedbackContentAdapter extends RecyclerView.Adapter<FeedbackContentHolder> {

        private Context mContext;

        public FeedbackContentAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public FeedbackContentHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated without a parent, so the layout params of the item's root view are not
            // applied.
            View view = View.inflate(mContext, R.layout.item_feedback_img, null);
            return new FeedbackContentHolder(view);
        }

        @Override
        public void onBindViewHolder(FeedbackContentHolder myViewHolder, int i) {
            myViewHolder.itemView.setTag(i);
            Glide.with(mContext).load(imageSelectList.get(i).getPath()).into(myViewHolder.feedbackImg);
            // The delete listener captures position i; notifyDataSetChanged rebinds every row, so
            // each listener gets its new index after a removal, e.g. deleting index 0 of three
            // makes the old index 2 rebind as 1.
            myViewHolder.imgDelete.setOnClickListener(v -> {
                imageSelectList.remove(i);
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return imageSelectList.size();
        }
    }

    class FeedbackContentHolder extends RecyclerView.ViewHolder {
        private ImageView feedbackImg;
        private TextView imgDelete;

        public FeedbackContentHolder(View itemView) {
            super(itemView);
            feedbackImg = itemView.findViewById(R.id.feedback_img);
            imgDelete = itemView.findViewById(R.id.img_delete);
        }
    }

    /**
     * One image entry: path is what gets displayed and uploaded, id is 0 wherever an entry is
     * created here, and choose is false for scanned photos and true for gallery or camera results.
     */
    public class ImageBean {
        public int id;
        public String path;
        public boolean choose;

        public ImageBean(int id, String path, boolean choose) {
            this.id = id;
            this.path = path;
            this.choose = choose;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }
    }


}
