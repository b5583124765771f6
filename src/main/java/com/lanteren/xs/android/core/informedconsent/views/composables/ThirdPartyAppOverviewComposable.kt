/*
 * Lays out a third-party app overview in a padded column whose inner area takes the remaining
 * height. By default that area holds a web view that renders the given HTML, with links, the
 * progress bar and swipe-to-refresh turned off.
 */
package com.lanteren.xs.android.core.informedconsent.views.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.lanteren.xs.android.core.ui.LanterenWebView

@Composable
internal fun ThirdPartyOverview(
    overviewText: String,
    content: @Composable ColumnScope.() -> Unit = {
        // By default the overview HTML is shown in a non-interactive web view
        AndroidView(
            factory = { context ->
                LanterenWebView(context).also {
                    it.areLinksEnabled = false
                    it.isProgressBarEnabled = false
                    it.isSwipeToRefreshEnabled = false
                    // An all-zero ARGB value is fully transparent, so the surrounding surface
                    // shows behind the page.
                    it.setBackgroundColor(0x0)
                    it.loadData(overviewText, "text/html", "UTF-8")
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
    }
) {
    Column(
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 80.dp)
    ) {
        // The 1f weight makes this column take the height left in the outer column, so the content
        // is sized against that space.
        Column(modifier = Modifier.weight(1.0f)) {
            content()
        }
    }
}
