/*
 * Shows the address passed in the launching intent's "url" extra inside an embedded WebView with
 * JavaScript on, and closes when the back image is tapped. onCreate reads the extra into url, then
 * initIds binds the views and calls initWebView, which installs a client and starts the load, so
 * url must be set before initIds runs. The client shows the progress bar while a page loads and
 * keeps every followed link inside the same WebView.
 */
package com.alrovik.partner1.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.alrovik.partner.R

class WebViewActivityCommon : AppCompatActivity() {
    private var url = ""
    lateinit var progressWebView: ProgressBar
    lateinit var webViewCommon: WebView
    lateinit var imgBack: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_common)
        // Pads the root view by the system bar insets so content is not drawn under the status or
        // navigation bars, and passes the insets on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        if (intent != null) {
            // A missing extra, or a null intent, leaves url as the empty string, which is still
            // passed to loadUrl below.
            url = if (intent.getStringExtra("url") == null) {
                ""
            } else {
                intent.getStringExtra("url")!!
            }
        }
        initIds()
    }

    private fun initIds() {
        // These lookups need setContentView to have run first, which onCreate does before calling
        // initIds.
        progressWebView = findViewById(R.id.progressWebView)
        webViewCommon = findViewById(R.id.webViewCommon)
        imgBack = findViewById(R.id.imgBack)
        imgBack.setOnClickListener {
            finish()
        }
        initWebView()
    }

    private fun initWebView() {

        webViewCommon.getSettings().setLoadsImagesAutomatically(true)
        webViewCommon.getSettings().setJavaScriptEnabled(true);
        webViewCommon.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        Log.e("webviewuerl", "Url is ${url}")
        val localWebViewClient: WebViewClient = object : WebViewClient() {
            // Each page start shows the bar and each finish hides it again, so every page in a
            // redirect chain shows it anew.
            override fun onPageFinished(view: WebView?, url: String?) {
                progressWebView.visibility = View.GONE
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressWebView.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Every followed link is loaded into this same WebView.
                view?.loadUrl(request?.url.toString())
                // Loaded above, so the WebView does not load it a second time.
                return true
            }
        }
        webViewCommon.webViewClient = localWebViewClient
        webViewCommon.loadUrl(url);
    }

}
