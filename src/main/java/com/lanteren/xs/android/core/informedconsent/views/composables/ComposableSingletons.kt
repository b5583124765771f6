/*
 * Holds reusable composable content for the accessibility screens. The button labels draw in a row
 * scope and the description text draws in a column scope. Each lambda is stored once in an object
 * field and looks up its string resource when composed.
 */
package com.lanteren.xs.android.core.informedconsent.views.composables

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.lanteren.xs.android.core.R

/**
 * Each field is set once, when the object is first used, so callers that pass these lambdas get
 * the same instance on every recomposition.
 */
internal object `ComposableSingletons$AccessibilityComposablesKt` {
    // Label of the button that skips enabling the accessibility service
    internal val `lambda$1075371714`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.accessibility_service_skip),
            fontSize = 16.sp,
            letterSpacing = 0.sp
        )
    }

    // Label of the button that enables the accessibility service
    internal val `lambda$-1199416903`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.accessibility_service_enable),
            fontSize = 16.sp,
            letterSpacing = 0.sp
        )
    }

    /**
     * Renders the same text as the next field, and both fit any ColumnScope slot.
     */
    internal val `lambda$-1227572223`: @Composable ColumnScope.() -> Unit = {
        Text(text = stringResource(R.string.activate_accessibility_description))
    }

    internal val `lambda$1447395265`: @Composable ColumnScope.() -> Unit = {
        Text(text = stringResource(R.string.activate_accessibility_description))
    }
}
