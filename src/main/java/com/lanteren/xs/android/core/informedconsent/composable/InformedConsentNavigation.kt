/*
 * Hosts a view-binding screen inside a Compose Material scaffold that has an app bar and a
 * floating action button for moving through steps. The title and back callback go to the app bar,
 * and the next callback goes to the floating button. Both of these sit inside XSAppCompatHelper.
 * The body inflates the binding through AndroidViewBinding inside XSFragmentHolderM2, and onUpdate
 * then receives the inflated binding.
 */
package com.lanteren.xs.android.core.informedconsent.composable

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.viewbinding.ViewBinding
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.compose.XSFragmentHolderM2
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatAppBar
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatHelper
import com.lanteren.xs.android.core.informedconsent.views.helper.XSFloatingActionButton

/**
 * Semantics key for a Boolean flag, declared here; this composable never sets it.
 */
val FloatingActionButtonEnabled = SemanticsPropertyKey<Boolean>("FloatingActionButtonEnabled")

@Composable
fun <T: ViewBinding> LanterenNavigation(
    viewBindingFactory: (LayoutInflater, ViewGroup, Boolean) -> T,
    title: String,
    isLastStep: Boolean,
    finishIcon: ImageVector = Icons.Filled.Check,
    nextIcon: ImageVector = Icons.AutoMirrored.Default.ArrowForward,
    onBackClick: (() -> Unit)?,
    onNextClick: (() -> Unit)?,
    onUpdate: (T) -> Unit,
) {
    XSAppCompatHelper {
        Scaffold(
            topBar = {
                XSAppCompatAppBar(title = title, onNavClick = onBackClick)
            },
            floatingActionButton = {
                XSFloatingActionButton(onClick = onNextClick) {
                    val color = Color.White
                    // isLastStep picks the icon: true gives finishIcon, which defaults to Check,
                    // and false gives nextIcon, which defaults to a forward arrow.
                    val icon = if (isLastStep) finishIcon else nextIcon
                    // The content description follows the same flag as the icon, so accessibility
                    // services announce finish or next to match what is shown.
                    val text =
                        if (isLastStep)
                            stringResource(R.string.finish_content_description)
                        else
                            stringResource(R.string.next)
                    Icon(imageVector = icon, contentDescription = text, tint = color)
                }
            }
        ) { contentPadding ->
            XSFragmentHolderM2 {
                // The binding is padded by the scaffold's contentPadding so the inflated view is
                // not drawn under the top bar.
                AndroidViewBinding(
                    factory = viewBindingFactory,
                    modifier = Modifier.padding(contentPadding),
                    update = onUpdate
                )
            }
        }
    }
}
