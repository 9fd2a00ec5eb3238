/*
 * Decides the first screen once remote config has been fetched and activated: it either shows the
 * maintenance screen inside this activity, or moves on to home or sign-in and finishes.
 */
package com.alrovik.partner.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner1.fragments.Maintenance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The launcher: shows Maintenance while the remote maintenance flag is on, else the home screen
 * when signed in, else sign-in.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The listener runs whether or not the fetch succeeded; on failure getBoolean reads the
        // last activated value, or false when there is none. Because it is bound to this activity,
        // it is dropped if the activity stops first.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
            if (remoteConfig.getBoolean("is_in_maintenance")) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.splash_container, Maintenance.Companion.getInstance()).commit();
            } else {
                // Either a saved merchant or a saved restaurant counts as signed in.
                boolean signedIn = MyApp.getInstance().getMyPreferences().getLoggedInMerchant() != null
                        || MyApp.getInstance().getMyPreferences().getLoggedInRestaurant() != null;
                startActivity(new Intent(this, signedIn ? HomeActivity.class : LoginActivity.class));
                finish();
            }
        });
    }
}
