package com.alrovik.partner.activities;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseActivity;
import com.alrovik.partner.common.CommonFunctions;

/**
 * Shown when the device is offline; Retry goes back once a connection is there.
 */
public class NoInternetActivity extends BaseActivity {

    @Override
    protected void setXML() {
        setContentView(R.layout.activity_no_internet);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.btnRetry).setOnClickListener(v -> {
            if (CommonFunctions.isConnected(this)) finish();
        });
    }
}
