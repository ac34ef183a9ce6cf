/*
 * Loads the page named by the "link" Intent extra into a WebView and shows its loading progress.
 * JavaScript is enabled, and the cache mode prefers cached content, using the network only when
 * nothing is cached. The WebViewClient keeps the default link handling. The WebChromeClient drives
 * the progress bar, which is shown while progress is below 100 and hidden at 100. This screen
 * posts no messages, so its handler is empty.
 */
package com.wt.yc.probability.main.activity

import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProActivity

class MyShareWebViewActivity :ProActivity(){
    override fun handler(msg: Message) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view_layout)
        findViewById<ImageView>(R.id.imageBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })

        // Read without a default, so callers must supply "link".
        val link = intent.getStringExtra("link")
        val webView = findViewById<WebView>(R.id.webView)
        webView.loadUrl(link)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy even if it has expired, so a changed page
        // can show old content.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK


        webView.webViewClient = object :WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning the default result means links open inside this WebView, since a
                // WebViewClient is set.
                return super.shouldOverrideUrlLoading(view, request)
            }

        }
        webView.webChromeClient = object :WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // For example, a report of 40 shows the bar at 40 of the default maximum 100. At
                // 100 the bar is set to GONE, so it takes no layout space.
                if (newProgress != 100) {
                    val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                    progressBar.visibility = View.VISIBLE
                    progressBar.progress = newProgress
                } else {
                    val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                    progressBar.visibility = View.GONE
                }
            }

        }
    }


}
