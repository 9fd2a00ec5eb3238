/*
 * onCreate creates a non-cancelable progress dialog, then calls setXML and initViews in that
 * order. Both hooks do nothing here, and subclasses override them. Because the dialog is created
 * first, either hook may use it.
 */
package com.alrovik.partner.base;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.common.CommonFunctions;

/**
 * Base of the app's activities: setXML() sets the layout, then initViews() finds the views.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Read once, when the activity object is constructed.
     */
    protected MyApp myApp = MyApp.getInstance();
    protected AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = CommonFunctions.customProgressDialog(this, "");
        setXML();
        initViews();
    }

    protected void setXML() {
    }

    protected void initViews() {
    }
}
