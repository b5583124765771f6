/*
 * Shows the settings inside a Compose scaffold. The body inflates the preferences layout through
 * view binding within the XSFragmentHolderM2 holder. The window flags from lanterenXS are applied
 * in onCreate before the content is set.
 */
package com.lanteren.xs.android.core.activities

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.fragment.app.FragmentActivity
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.compose.XSFragmentHolderM2
import com.lanteren.xs.android.core.databinding.FragmentPreferencesBinding
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatAppBar
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatHelper

/**
 * The settings screen: a Compose scaffold with a back arrow, hosting LanterenPreferenceFragment
 * through FragmentPreferencesBinding.
 */
class LanterenPreferenceActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContent, as HomeScreenActivity also does in its onCreate.
        lanterenXS.getInstance().setWindowFlags(window)
        setContent {
            LanterenComposeTheme {
                XSAppCompatHelper {
                    // The top bar's navigation click is ::finish, so the back arrow closes this
                    // screen. paddingValues keeps the fragment body clear of the top bar.
                    Scaffold(
                        topBar = {
                            XSAppCompatAppBar(title = stringResource(R.string.title_settings), onNavClick = ::finish)
                        }
                    ) { paddingValues ->
                        XSFragmentHolderM2 {
                            // Unlike the other screens, padding of 15 is added inside the scaffold padding.
                            AndroidViewBinding(FragmentPreferencesBinding::inflate, Modifier.padding(paddingValues).padding(15.dp))
                        }
                    }
                }
            }
        }
    }
}
