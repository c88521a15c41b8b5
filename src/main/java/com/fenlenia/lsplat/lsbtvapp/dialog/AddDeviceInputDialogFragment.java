/*
 * Shows a dialog for typing a device serial number, capped at 13 characters with a live "n/13"
 * counter. Confirm passes the trimmed text to an InputSerialNumberListener, taken from the host
 * context when it implements the interface, and the listener's boolean answer decides whether the
 * dialog closes; without a listener confirm just closes it. Cancel always closes.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;

public class AddDeviceInputDialogFragment extends BaseDialogFragment {

    private EditText nameEditText;
    private TextView titleTextView;
    private TextView inputLengthTextView;
    /**
     * Enforced by the LengthFilter and shown as the denominator of the counter.
     */
    private static final int MAX_INPUT_LENGTH = 13;

    private InputSerialNumberListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface throws ClassCastException here, which
            // is swallowed, leaving listener unchanged.
            listener = (InputSerialNumberListener) context;
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog2;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view =  inflater.inflate(R.layout.edit_group_layout, null);
        titleTextView = view.findViewById(R.id.title_name);
        nameEditText = view.findViewById(R.id.edit_group);
        inputLengthTextView = view.findViewById(R.id.input_length);

        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_INPUT_LENGTH)};
        nameEditText.setFilters(filters);
        nameEditText.setHint(R.string.please_input_serial);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to closing so the dialog still dismisses when no listener is attached.
                boolean isDismiss = true;
                if (listener != null) {
                    isDismiss = listener.onInputResult(nameEditText.getText().toString().trim());
                }
                if (isDismiss) {
                    dismiss();
                }
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {

            // Reused across edits and reset to empty each time to build the counter text.
            private final StringBuilder stringBuilder = new StringBuilder();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw, untrimmed text, e.g. "AB12 " shows "5/13" though the listener
                // later receives 4 characters; the counter only changes after the first edit,
                // before that the layout's own text shows.
                String sub = s.toString();
                stringBuilder.setLength(0);
                stringBuilder.append(sub.length());
                stringBuilder.append("/").append(MAX_INPUT_LENGTH);
                inputLengthTextView.setText(stringBuilder.toString());
            }
        });

        titleTextView.setText(R.string.serial_number);
        return view;
    }

    public interface InputSerialNumberListener {
        /**
         * 输入完成回调
         * @param name 输入内容
         * @return  判断该回调事件是否被消耗，true：弹窗可以被隐藏。false：弹窗不能被隐藏
         */
        boolean onInputResult(String name);
    }
}
