/*
 * Holds the two fixed composable lambdas for the form tester's app bar: a white back-arrow icon,
 * and a title read from a string resource and styled with appBarTitleStyle.
 */
package com.lanteren.xs.android.core.feature.formtester

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.views.helper.appBarTitleStyle

object ComposableSingletons {

    /**
     * Stored as a val, so every reference gets the same lambda instance.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "go back",
            tint = Color.White
        )
    }

    internal val titleText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.control_service_form_tester),
            style = appBarTitleStyle()
        )
    }
}
