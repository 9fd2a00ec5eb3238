/*
 * Shows a maintenance screen whose refresh button fetches and activates Firebase Remote Config,
 * and restarts the app from SplashActivity in a fresh task once the "is_in_maintenance" flag reads
 * false. initViews binds the button and progress bar, and every other method relies on those views
 * being bound first. Each tap shows the progress bar, starts a fetch, and registers a real-time
 * update listener that replaces the one from any earlier tap. onDestroy removes the last
 * registration.
 */
package com.alrovik.partner1.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.google.android.material.button.MaterialButton
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.alrovik.partner.R
import com.alrovik.partner.activities.SplashActivity
import com.alrovik.partner.base.BaseFragment

class Maintenance : BaseFragment() {
    private var btnRefresh: MaterialButton? = null
    private var progressMaintenance: ProgressBar? = null
    /**
     * Registration from the most recent refresh tap; it stays null until the first tap.
     */
    private var configUpdateRegistration: ConfigUpdateListenerRegistration? = null

    companion object {
        /**
         * Creates a plain instance with no arguments, because the screen reads none.
         */
        fun getInstance(): Maintenance {
            return Maintenance()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_maintenance, container, false)
    }

    override fun initViews(view: View) {
        super.initViews(view)
        // requireView is used here, so this only works after the view exists.
        btnRefresh = requireView().findViewById(R.id.btnRefresh)
        progressMaintenance = requireView().findViewById(R.id.progress_maintenance)
        btnRefresh!!.setOnClickListener {
            readFirebaseConfig()
        }
    }

    private fun readFirebaseConfig() {
        // The bar is hidden again only on a successful fetch, so a failed fetch leaves it showing.
        progressMaintenance!!.visibility = View.VISIBLE
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
        }

        remoteConfig.setConfigSettingsAsync(configSettings)

        // Passing the activity scopes the callback to it, so the listener is dropped when that
        // activity stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(  requireActivity()) { task ->
            if (task.isSuccessful) {
                progressMaintenance!!.visibility = View.GONE

                Log.e("remoteConfig","remoteConfig "+ remoteConfig.getBoolean("is_in_maintenance"))
                // Maintenance is over: restart the app from the splash screen
                if (!remoteConfig.getBoolean("is_in_maintenance")) {
                    // The clear-task flags empty the back stack, so pressing back from the splash
                    // screen cannot return to this maintenance screen.
                    startActivity(
                        Intent(activity, SplashActivity::class.java).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                    )
                }
            }
        }

        // Pushed updates are only activated and logged here; leaving maintenance still needs a
        // refresh tap. The listener of an earlier tap is removed, and this one at destroy.
        configUpdateRegistration?.remove()
        configUpdateRegistration = remoteConfig.addOnConfigUpdateListener(object : ConfigUpdateListener {
            override fun onUpdate(configUpdate : ConfigUpdate) {
                // Activation makes the pushed values current for later getBoolean reads made by
                // the next refresh.
                remoteConfig.activate().addOnCompleteListener {
                    if (it.isSuccessful) {
                        Log.w("TAG", "isSuccessful update error with code: "
                                + it.isSuccessful)
                    }
                }
            }

            // Errors are only logged and the screen stays as it is.
            override fun onError(error : FirebaseRemoteConfigException) {
                Log.w("TAG", "Config update error with code: " + error.code,
                        error)
            }
        })

    }

    override fun onDestroy() {
        // The safe call covers the case where the user never tapped refresh.
        configUpdateRegistration?.remove()
        super.onDestroy()
    }
}
