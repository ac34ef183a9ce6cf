/*
 * Opens the URL from the "url" extra in a WebView, with a back button and a loading bar. An
 * absolute http address is loaded after one fixed host prefix is swapped for Config.IP, and any
 * other value is treated as a path and appended to Config.IP. JavaScript, cache-first loading and
 * overview mode are then switched on.
 */
package com.wt.yc.probability.main.activity

import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import kotlinx.android.synthetic.main.web_view_layout.*

class WebViewActivity : ProActivity() {
    override fun handler(msg: Message) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view_layout)
        imageBack.setOnClickListener {
            finish()
        }
        val url = intent.getStringExtra("url")
        log("--------$url")
        if (url.startsWith("http")) {
            val newUrl = url.replace("http://192.168.0.103:801", Config.IP)
            webView.loadUrl(newUrl)
        } else {
            webView.loadUrl(Config.IP + url)

        }
        webView.settings.javaScriptEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.settings.defaultFontSize = 14
        webView.settings.allowContentAccess = true
        webView.settings.loadWithOverviewMode = true
        webView.webChromeClient = object : WebChromeClient() {
            // The bar follows progress until it reaches 100, then is reset to 0 and hidden, and
            // nothing here makes it visible again.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress != 100)
                    progressBar.progress = newProgress
                else {
                    progressBar.progress = 0
                    progressBar.visibility = View.GONE
                }
            }
        }
    }

}
