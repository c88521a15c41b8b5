/*
 * Collects two text values in a dialog with a title, two fields that can carry a hint and a
 * prefilled value, and cancel and confirm buttons. Callers configure it through the setters before
 * it is shown, and onCreateView copies that state into the views and caps each field's length.
 * Confirm passes both trimmed values to an EditValueListener, whose boolean reply decides whether
 * the dialog closes. Cancel hands back the requestData string and always closes.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlenia.lsplat.lsbtvapp.R;

public class TwoEditValueDialogFragment extends BaseDialogFragment {

    private EditValueListener listener;
    private EditText oneEditText, twoEditText;
    private TextView titleTextView;
    /**
     * Default texts start as empty strings and hints as null, and empty or null values are never
     * written into the views, so the layout's own text stays.
     */
    private String title, editTextHint, defaultEditName = "", editTwoTextHint, defaultTwoEditName = "";
    /**
     * Maximum character counts for each field, 32 unless changed before the view is built.
     */
    private int oneEditMaxInputLength = 32;
    private int twoEditMaxInputLength = 32;
    private String requestData = "";

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A context implementing the interface overrides a listener given through setListener;
            // any other context leaves it unchanged.
            listener = (EditValueListener) context;
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.two_edit_dialog_layout, null);
        titleTextView = view.findViewById(R.id.title_name);
        oneEditText = view.findViewById(R.id.edit_one);
        twoEditText = view.findViewById(R.id.edit_two);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel(requestData);
                }
                dismiss();
            }
        });
        view.findViewById(R.id.success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the dialog just closes; with one, a false return keeps it
                // open so the listener can reject the input and leave both fields for editing.
                boolean doNext = true;
                if (listener != null) {
                    doNext = listener.onEditValue(oneEditText.getText().toString().trim(), twoEditText.getText().toString().trim());
                }
                if (doNext) {
                    dismiss();

                }
            }
        });
        if (!TextUtils.isEmpty(editTextHint)) {
            oneEditText.setHint(editTextHint);
        }
        if (!TextUtils.isEmpty(defaultEditName)) {
            oneEditText.setText(defaultEditName);
        }
        if (!TextUtils.isEmpty(editTwoTextHint)) {
            twoEditText.setHint(editTwoTextHint);
        }
        if (!TextUtils.isEmpty(defaultTwoEditName)) {
            twoEditText.setText(defaultTwoEditName);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        // setFilters replaces the field's filters, so with a length of 10 no more than ten
        // characters can be typed or pasted.
        InputFilter[] fArray1 = {new InputFilter.LengthFilter(oneEditMaxInputLength)};
        oneEditText.setFilters(fArray1);
        InputFilter[] fArray2 = {new InputFilter.LengthFilter(twoEditMaxInputLength)};
        twoEditText.setFilters(fArray2);
        return view;
    }

    public void setListener(EditValueListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Unlike the other setters, this one also updates the live field when the view already exists
     * and the name is non-empty.
     */
    public void setDefaultEditName(String name) {
        defaultEditName = name;
        if (oneEditText != null && !TextUtils.isEmpty(defaultEditName)) {
            oneEditText.setText(defaultEditName);
        }
    }

    public void setEditTextHint(String hint) {
        editTextHint = hint;
    }

    public void setDefaultTwoEditName(String defaultTwoEditName) {
        this.defaultTwoEditName = defaultTwoEditName;
    }

    public void setEditTwoTextHint(String editTwoTextHint) {
        this.editTwoTextHint = editTwoTextHint;
    }

    /**
     * Read only in onCreateView, so a change after the view is built has no effect.
     */
    public void setOneEditMaxInputLength(int oneEditMaxInputLength) {
        this.oneEditMaxInputLength = oneEditMaxInputLength;
    }

    public void setTwoEditMaxInputLength(int twoEditMaxInputLength) {
        this.twoEditMaxInputLength = twoEditMaxInputLength;
    }

    public interface EditValueListener {
        boolean onEditValue(String oneValue, String twoValue);

        void cancel(String requestData);
    }

}
