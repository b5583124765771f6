/*
 * Hosts the coupling screen: a Compose scaffold with a titled app bar wraps a view-binding layout
 * that contains a CoupleFragment. When the binding's update block runs, the activity stores the
 * fragment it finds in that container. onActivityResult later runs the default handling and then
 * passes each result to that stored fragment. The app bar's option action opens
 * LanterenPreferenceActivity. Window flags are applied through the application object before
 * content is set, and onNewIntent replaces the activity's intent so later reads see the newest
 * one.
 */
package com.lanteren.xs.android.core.activities

import android.content.Intent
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
import com.lanteren.xs.android.core.databinding.CoupleFragmentContainerViewBinding
import com.lanteren.xs.android.core.fragments.CoupleFragment
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatAppBar
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatHelper

class CoupleActivity : FragmentActivity() {
    /**
     * Null until the binding's update block runs and reads the fragment out of the container; only
     * then can results be passed on.
     */
    private var coupleFragment: CoupleFragment? = null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The safe call drops any result that arrives before the fragment reference has been
        // captured.
        coupleFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent, so the flags are set on the window before any content is
        // attached.
        lanterenXS.getInstance().setWindowFlags(window)
        setContent {
            LanterenComposeTheme {
                XSAppCompatHelper {
                    Scaffold(
                        topBar = {
                            XSAppCompatAppBar(
                                title = stringResource(id = R.string.title_coupling),
                                onOptionClick = {
                                    startActivity(
                                        Intent(
                                            this,
                                            LanterenPreferenceActivity::class.java
                                        )
                                    )
                                }
                            )
                        }
                    ) { contentPadding ->
                        XSFragmentHolderM2 {
                            AndroidViewBinding(
                                CoupleFragmentContainerViewBinding::inflate,
                                modifier = Modifier
                                    .padding(contentPadding)
                                    .padding(15.dp)
                            ) {
                                // keep the hosted fragment so activity results can be forwarded to it
                                this@CoupleActivity.coupleFragment = coupleFragment.getFragment<CoupleFragment>()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would keep returning the intent that first launched the
        // activity, because a reused instance receives later intents only through this method.
        setIntent(intent)
    }

    companion object {
        const val PARTICIPANT = "PARTICIPANT"
        const val REFRESH = "REFRESH"
    }
}
