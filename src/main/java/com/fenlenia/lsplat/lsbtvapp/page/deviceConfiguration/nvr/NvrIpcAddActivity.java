/*
 * Binds an entry form for a device channel (name, IP, protocol, port, user name, password) and
 * wires two password controls. One control empties the field and refocuses it. The other switches
 * between masked and plain text. The shown or hidden state is kept as a Boolean tag on the toggle
 * image under the password_show_ctrl ID and is read back through isShow. showContent has no body,
 * so loaded configuration does not fill the form.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;

public class NvrIpcAddActivity extends BaseDeviceConfigActivity {

    private TextView ipcNameTextView;
    private TextView ipTextView;
    private TextView protocolTypeTextView;
    private TextView portTextView;
    private TextView userNameTextView;
    private EditText passwordEditText;
    private View protocolTypeView;
    private View passwordClearView;
    private ImageView passwordShowCtrlImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_ipc_add);
        ipcNameTextView = findViewById(R.id.ipc_name);
        ipTextView = findViewById(R.id.ip_value);
        protocolTypeTextView = findViewById(R.id.protocol_value);
        protocolTypeView = findViewById(R.id.protocol_type);
        portTextView = findViewById(R.id.port_value);
        userNameTextView = findViewById(R.id.user_name);
        passwordEditText = findViewById(R.id.password);
        passwordClearView = findViewById(R.id.password_clear);
        passwordShowCtrlImageView = findViewById(R.id.password_show_ctrl);
        passwordClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.setText("");
                passwordEditText.requestFocus();
            }
        });
        passwordShowCtrlImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShow returns the state before this tap, and the tag is flipped before
                // branching, so the branch acts on the old value. On the first tap there is no
                // tag, so isShow is false, the text is revealed and true is stored.
                boolean isShow = isShow(v);
                v.setTag(R.id.password_show_ctrl, !isShow);
                if (isShow) {//先显示字符串再隐藏字符串
                    passwordShowCtrlImageView.setImageResource(R.mipmap.password_invisible);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordShowCtrlImageView.setImageResource(R.mipmap.password_visible);
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Keeps the caret after the last character once the transformation method changes.
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });
    }

    /**
     * Returns false when the tag is missing or is not a Boolean, so the password starts out
     * treated as hidden.
     */
    private boolean isShow(View v) {
        boolean isShow = false;
        Object object = v.getTag(R.id.password_show_ctrl);
        if (object instanceof Boolean) {
            isShow = (boolean) object;
        }
        return isShow;
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/channel-list";
    }

    @Override
    public void showContent() {

    }
}
