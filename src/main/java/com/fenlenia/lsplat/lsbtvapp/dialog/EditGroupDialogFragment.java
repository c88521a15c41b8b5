/*
 * Dialog for entering a group name in create or edit mode, chosen by toCreate or toEdit; the mode
 * sets the title, and edit mode also prefills the field. A counter shows the typed length against
 * MAX_INPUT_LENGTH. Confirm hands the trimmed name to the host's EditGroupListener and closes only
 * if it returns true, or closes anyway when there is no listener.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;

public class EditGroupDialogFragment extends BaseDialogFragment {
    /**
     * Mode codes stored in type. An instance made without the factories has type 0, matches
     * neither code, and keeps the layout's title.
     */
    private static final int CREATE = 0xa4;
    private static final int EDIT = 0x23;
    private static final int MAX_INPUT_LENGTH = 32;
    private int type;
    private String defaultName = "";
    private TextView titleTextView;
    private EditText nameEditText;
    private TextView inputLengthTextView;
    private EditGroupListener listener;

    /**
     * Edit mode; a non-empty defaultName is put into the field when the view is built.
     */
    public static EditGroupDialogFragment toEdit(String defaultName){
        EditGroupDialogFragment dialogFragment = new EditGroupDialogFragment();
        dialogFragment.type = EDIT;
        dialogFragment.defaultName = defaultName;
        return dialogFragment;
    }

    public static EditGroupDialogFragment toCreate(){
        EditGroupDialogFragment dialogFragment = new EditGroupDialogFragment();
        dialogFragment.type = CREATE;
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host doesn't implement EditGroupListener, the ClassCastException is swallowed
            // and listener stays null.
            listener = (EditGroupListener)context;
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.edit_group_layout,null);
        titleTextView = rootView.findViewById(R.id.title_name);
        nameEditText = rootView.findViewById(R.id.edit_group);
        inputLengthTextView = rootView.findViewById(R.id.input_length);
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to closing; only a false return from the listener keeps the dialog
                // open.
                boolean isDismiss = true;
                if (listener!=null){
                    isDismiss = listener.onGroupName(nameEditText.getText().toString().trim());
                }
                if (isDismiss){
                    dismiss();
                }
            }
        });
        nameEditText.addTextChangedListener(new TextWatcher() {
            // Reused across calls and cleared at the start of each one.
            private final StringBuilder stringBuilder = new StringBuilder();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the untrimmed text, spaces included; for example, "abc" shows "3/32".
                String string = s.toString();
                stringBuilder.setLength(0);
                stringBuilder.append(string.length());
                stringBuilder.append("/").append(MAX_INPUT_LENGTH);
                inputLengthTextView.setText(stringBuilder.toString());
            }
        });
        // Set after the watcher is added so the counter reflects the prefilled name. When
        // defaultName is empty the watcher doesn't fire and the counter keeps the layout's text.
        if (!TextUtils.isEmpty(defaultName)){
            nameEditText.setText(defaultName);
        }
        if (type == CREATE){
            titleTextView.setText(R.string.create_new_group);
        } else if (type == EDIT){
            titleTextView.setText(R.string.update_group_name);
        }
        return rootView;
    }
    public interface EditGroupListener {
        /**
         * Returns true to close the dialog, false to keep it open.
         */
        boolean onGroupName(String groupName);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog2;
    }
}
