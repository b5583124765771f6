/*
 * Shows a web page inside a Compose scaffold whose app bar carries a title and a navigation action
 * that finishes the activity. The title and URL come from the launching intent's TITLE and URL
 * extras. A missing title becomes an empty string, and a missing URL leaves the WebView blank. The
 * WebView is inflated through view binding, made transparent, and pointed at the URL in the
 * binding's update block. The companion keeps the extra keys and fixed page addresses as
 * constants.
 */
package com.lanteren.xs.android.core.activities

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidViewBinding
import com.lanteren.xs.android.core.compose.XSFragmentHolderM2
import com.lanteren.xs.android.core.databinding.WebviewBinding
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatAppBar
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatHelper

class DisplayWebPageActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = if (intent.hasExtra(TITLE)) {
            // Precondition: when the TITLE extra is present it must hold a String, because a null
            // or non-string value makes the !! throw.
            intent.getStringExtra(TITLE)!!
        } else {
            ""
        }
        val url = if (intent.hasExtra(URL)) {
            // Same rule as the title: a URL extra that is present but not a String makes the !!
            // throw.
            intent.getStringExtra(URL)!!
        } else {
            null
        }
        setContent {
            LanterenComposeTheme {
                XSAppCompatHelper {
                    Scaffold(
                        topBar = {
                            XSAppCompatAppBar(
                                title = title,
                                onNavClick = {
                                    finish()
                                }
                            )
                        }
                    ) { contentPadding ->
                        XSFragmentHolderM2 {
                            AndroidViewBinding(
                                WebviewBinding::inflate,
                                modifier = Modifier.padding(contentPadding)
                            ) {
                                webViewPlaceholder.setBackgroundColor(Color.TRANSPARENT)
                                // With no URL the WebView stays empty and loads nothing.
                                if (url != null) {
                                    webViewPlaceholder.loadUrl(url)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val URL = "url"
        const val TITLE = "title"
        const val PRIVACY_POLICY_URL =
            "https://www.vendor.example/en/products/app/privacy-policy-for-participants/"
        const val IMPRINT_URL = "https://www.vendor.example/en/imprint/"
        const val TOS_URL = "https://www.vendor.example/en/products/app/terms-of-service/"
    }
}
