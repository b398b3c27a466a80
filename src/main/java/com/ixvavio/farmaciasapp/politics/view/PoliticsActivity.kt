/*
 * Shows a titled content page in a WebView, either loaded from a link in the intent or as HTML
 * text fetched by PoliticsViewModel. The observers are registered before the fetch starts, so the
 * loading indicator, errors and the returned text all reach the screen.
 */
package com.ixvavio.farmaciasapp.politics.view

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.ixvavio.farmaciasapp.R
import com.ixvavio.farmaciasapp.core.ui.ActionBarTop
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.io.model.Politic
import com.ixvavio.farmaciasapp.politics.viewModel.PoliticsViewModel

/**
 * Content page (Actions.openPolitics): the title, then the text fetched for CURRENT_POLITIC (a
 * PoliticType ordinal) or the page at POLITICS_LINK (a link from the app settings).
 */
class PoliticsActivity : AppCompatActivity() {

    private lateinit var politicsViewModel: PoliticsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_politics)
        findViewById<ActionBarTop>(R.id.actionBarPolitics).apply {
            // TITLE is a string resource id; without it, the app name is shown.
            title = getString(intent.getIntExtra("TITLE", R.string.app_name))
            arrowBack = { finish() }
        }
        val webView = findViewById<WebView>(R.id.webViewPolitics)

        politicsViewModel = ViewModelProvider(this)[PoliticsViewModel::class.java]
        politicsViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        politicsViewModel.state.exception.observe(this, errorObserver())
        politicsViewModel.state.politic.observe(this) { politic: Politic? ->
            politic ?: return@observe
            // Loads the text as a UTF-8 HTML document with no base URL, so relative links in it
            // don't resolve.
            webView.loadDataWithBaseURL(null, politic.text, "text/html", "UTF-8", null)
        }

        // A link wins: the fetch runs only when POLITICS_LINK is absent, with -1 passed if
        // CURRENT_POLITIC is missing too.
        intent.getStringExtra("POLITICS_LINK")?.let { webView.loadUrl(it) }
            ?: politicsViewModel.getPolitic(intent.getIntExtra("CURRENT_POLITIC", -1))
        politicsViewModel.sendEventOtherLinx()
    }
}
