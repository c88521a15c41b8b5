/*
 * Shows the message center event details layout. onCreate only sets the content view and binds no
 * data.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.os.Bundle;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class MessageCenterEventDetailsActivity extends HsBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center_event_details);
    }
}
