/*
 * Shows a dialog with a title, one text field and a character counter, and hands the trimmed text
 * to an EditValueListener when the confirm button is pressed. Callers set the title, hint, default
 * text, length limit and filter flags through the setters before the view is built. onCreateView
 * applies these settings and installs a TextWatcher that strips disallowed characters and
 * refreshes the counter. onStart applies the hint, title and default text again each time the
 * dialog starts. The listener's boolean result decides whether the dialog closes.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.talroria.appbaselib.log.KLog;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditValueDialogFragment extends BaseDialogFragment {
    private TextView titleTextView;
    private EditText nameEditText;
    private String title;
    /**
     * Read in onCreateView to build the LengthFilter, so a value set after the view exists only
     * changes the counter's denominator; zero or less installs no filter at all.
     */
    private int MAX_INPUT_LENGTH = 32;
    private TextView inputLengthTextView;
    private EditValueListener listener;
    private String defaultEditName = "";
    private String editTextHint;
    private boolean isInputFilter = false;
    /**
     * When true, the counter shows the larger of the UTF-8 byte count and the char count, while
     * the LengthFilter still counts chars, so the counter can go past the limit.
     */
    private boolean lengthByByte = false;
    private int tmpValue;

    /**
     * Matches any single character outside ASCII letters, digits and the listed punctuation; a
     * space is outside that set, so spaces are removed too.
     */
    private static final String INPUT_REGEX = "[^a-zA-Z0-9\\.\\-_:;/\\|~\\[\\]\\{\\}\\^\\*\\+\\<\\>\\(\\)\\$\\@\\?]";


    public EditValueDialogFragment() {
    }


    public void setListener(EditValueListener listener) {
        this.listener = listener;

    }

    public void setMaxInputLength(int length) {
        this.MAX_INPUT_LENGTH = length;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A null or empty name is stored as an empty string; if the view already exists the field is
     * updated at once, which also fires the TextWatcher and refreshes the counter.
     */
    public void setDefaultEditName(String name) {
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        this.defaultEditName = name;
        if (nameEditText != null) {
            nameEditText.setText(name);
        }
    }

    public void setEditTextHint(String editTextHint) {
        this.editTextHint = editTextHint;
    }

    public void setInputFilter(boolean inputFilter) {
        isInputFilter = inputFilter;
    }

    public void setLengthByByte(boolean lengthByByte) {
        this.lengthByByte = lengthByByte;
    }

    /**
     * A host context that implements EditValueListener replaces any listener passed to
     * setListener; otherwise the ClassCastException is caught and the earlier listener stays.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (EditValueListener) context;
        } catch (Exception e) {

        }
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.edit_group_layout, null);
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
            public void onClick(View view) {
                // Without a listener the dialog always closes; with one, the listener gets the
                // text with leading and trailing whitespace trimmed, and a false return keeps the
                // dialog open.
                boolean dismiss = true;
                if (listener != null) {
                    dismiss = listener.onEditValue(nameEditText.getText().toString().trim());
                }
                if (dismiss) {
                    dismiss();
                }
            }
        });

        if (MAX_INPUT_LENGTH > 0 && nameEditText != null) {
            nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});
        }

        nameEditText.addTextChangedListener(new TextWatcher() {
            private final StringBuilder stringBuilder = new StringBuilder();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                if (isInputFilter) {
                    Pattern patternComma = Pattern.compile(INPUT_REGEX);
                    Matcher matcher = patternComma.matcher(str);
                    // Removes every disallowed character, then trims. Writing the cleaned text
                    // back calls this method again, but on that pass the text already matches, so
                    // it goes only one level deep. The cursor is moved to the end because setText
                    // resets it.
                    str = matcher.replaceAll("").trim();
                    if (!editable.toString().equals(str)) {
                        nameEditText.setText(str);
                        nameEditText.setSelection(str.length());
                    }
                }
                stringBuilder.setLength(0);
                if (lengthByByte) {
                    // Example: "ab" followed by one CJK character is 3 chars but 5 UTF-8 bytes, so
                    // with the default limit the counter shows 5/32.
                    int lengthByte = str.getBytes(StandardCharsets.UTF_8).length;
                    int length = str.length();
                    KLog.d("debug str value = %s , lengthByte = %d , length = %d", str, lengthByte, length);
                    stringBuilder.append(Math.max(lengthByte, length));
                } else {
                    stringBuilder.append(str.length());
                }
                stringBuilder.append("/");
                stringBuilder.append(MAX_INPUT_LENGTH);
                inputLengthTextView.setText(stringBuilder.toString());
            }
        });
        if (!TextUtils.isEmpty(editTextHint)) {
            nameEditText.setHint(editTextHint);
        }
        // Setting the default text here fires the watcher added above, which filters it and fills
        // in the counter; the watcher must be added first for that to happen.
        if (!TextUtils.isEmpty(defaultEditName)) {
            nameEditText.setText(defaultEditName);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (nameEditText != null) {
            if (!TextUtils.isEmpty(editTextHint)) {
                nameEditText.setHint(editTextHint);
            }
            // Runs on every start, so coming back to the dialog replaces whatever was typed with
            // defaultEditName, or clears the field when there is none.
            if (!TextUtils.isEmpty(defaultEditName)) {
                nameEditText.setText(defaultEditName);
            } else {
                nameEditText.setText("");
            }
        }
        if (!TextUtils.isEmpty(title)) {
            if (titleTextView != null) {
                titleTextView.setText(title);
            }
        }
    }


    public int getTmpValue() {
        return tmpValue;
    }

    public void setTmpValue(int tmpValue) {
        this.tmpValue = tmpValue;
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog2;
    }


    /**
     * Return true to let the dialog dismiss itself after the value is delivered, or false to keep
     * it open.
     */
    public interface EditValueListener {
        boolean onEditValue(String value);
    }
}
