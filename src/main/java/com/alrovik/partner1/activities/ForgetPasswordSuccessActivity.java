/*
 * Shows the password-reset success screen, whose login button restarts the app's task at
 * LoginActivity.
 */
package com.alrovik.partner1.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.button.MaterialButton;
import com.alrovik.partner.R;
import com.alrovik.partner.activities.LoginActivity;
import com.alrovik.partner.base.BaseActivity;

public class ForgetPasswordSuccessActivity extends BaseActivity {
    private MaterialButton btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // btnLogin is assigned only in initViews, so this must run after super.onCreate has done
        // view setup.
        setListeners();
    }

    @Override
    protected void setXML() {
        super.setXML();
        setContentView(R.layout.activity_forget_password_success);
    }

    @Override
    protected void initViews() {
        super.initViews();
        btnLogin = findViewById(R.id.btnLogin);
    }

    private void setListeners() {
        // CLEAR_TASK with NEW_TASK empties the current task first, so back cannot return here.
        btnLogin.setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));
    }
}
