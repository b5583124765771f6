/*
 * Supplies the Compose theme and shared screen pieces for this module. The theme takes its colors
 * and typography from the context's AppCompat theme, and lanterenTypography then adjusts the
 * typography. The app bar overloads, the status-bar scaffold and the floating action button all
 * read colors and text styles from the ambient MaterialTheme, so they should be used inside
 * LanterenComposeTheme.
 */
package com.lanteren.xs.android.core.informedconsent.views.helper

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.FloatingActionButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.Typography
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.accompanist.themeadapter.appcompat.createAppCompatTheme

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.composable.FloatingActionButtonEnabled

/**
 * Precondition: the context's AppCompat theme must yield colors. If it does not, the `!!` throws a
 * NullPointerException while composing.
 */
@Composable
fun LanterenComposeTheme(
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // Colors and typography are taken over from the AppCompat theme of the context
    val materialTheme = context.createAppCompatTheme()

    // Colors are passed through unchanged. Typography is rebuilt by lanterenTypography, with the
    // AppCompat typography as its base.
    MaterialTheme(
        colors = materialTheme.colors!!,
        typography = lanterenTypography(materialTheme.typography),
        content = content
    )
}

/**
 * The argument, or a default Typography when it is null, supplies every style except body1, body2,
 * h5 and h6. Those four are copied from the ambient MaterialTheme.typography, not from the
 * argument. Weight 410 sits between Normal (400) and Medium (500). In body2 the line height equals
 * the 13 sp font size, so lines get no extra leading.
 */
@Composable
fun lanterenTypography(
    typography: Typography? = null
): Typography {
    val extendedTypography = (typography ?: Typography()).copy(
        body1 = MaterialTheme.typography.body1.copy(
            fontSize = 15.9.sp,
            fontWeight = FontWeight(410),
            fontFamily = FontFamily.SansSerif,
            letterSpacing = 0.sp
        ),
        body2 = MaterialTheme.typography.body2.copy(
            fontSize = 13.sp,
            fontWeight = FontWeight(410),
            fontStyle = FontStyle.Normal,
            fontFamily = FontFamily.SansSerif,
            letterSpacing = 0.sp,
            lineHeight = 13.sp
        ),
        h5 = MaterialTheme.typography.h5.copy(
            fontWeight = FontWeight(410)
        ),
        h6 = MaterialTheme.typography.h6.copy(
            fontWeight = FontWeight(410)
        )
    )
    return extendedTypography
}

/**
 * The bold weight here overrides the 410 weight that lanterenTypography gives h6.
 */
@Composable
fun appBarTitleStyle(): TextStyle = MaterialTheme.typography.h6.copy(
    color = Color.White,
    fontWeight = FontWeight.Bold
)

/**
 * Custom implementation of XSAppCompatAppBar
 */
@Composable
fun XSAppCompatAppBar(
    title: String,
    onNavClick: (() -> Unit)? = null,
    navIcon: @Composable RowScope.() -> Unit = {}
) {
    // When onNavClick is null, the navigation slot gets null, so TopAppBar shows no leading icon.
    // The navIcon lambda goes into the trailing actions slot, not the navigation slot.
    TopAppBar(
        title = {
            Text(
                text = title,
                style = appBarTitleStyle()
            )
        },
        navigationIcon = if (onNavClick != null) {
            {
                // The back arrow has no content description, so screen readers get no label for
                // it.
                IconButton(
                    onClick = onNavClick,
                    content = {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = null
                        )
                    }
                )
            }
        } else {
            null
        },
        actions = navIcon
    )
}

/**
 * Custom implementation of XSAppCompatAppBar
 */
@Composable
fun XSAppCompatAppBar(
    title: String,
    navIcon: ImageVector = Icons.Default.Menu,
    onNavClick: (() -> Unit)? = null,
    onOptionClick: () -> Unit
) {
    // This overload is chosen when an ImageVector and a required onOptionClick are given. It wraps
    // the vector in a white IconButton and hands it to the lambda overload, so the icon ends up in
    // the actions slot.
    XSAppCompatAppBar(
        title = title,
        onNavClick = onNavClick,
        navIcon = {
            IconButton(
                onClick = onOptionClick,
                content = {
                    Icon(
                        imageVector = navIcon,
                        contentDescription = stringResource(R.string.menu_content_description),
                        tint = Color.White
                    )
                },
            )
        },
    )
}

/**
 * The caller's modifier applies only to the inner content box. The outer box always fills the
 * available space and paints the theme background.
 */
@Composable
fun XSAppCompatHelper(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // The inset's top padding sets the height of the colored strip. It is 0 dp when there is no
    // status bar, so the strip then takes no space.
    val statusBarPadding = WindowInsets.statusBars.asPaddingValues()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background)
    ) {
        // Colored area behind the status bar
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(statusBarPadding.calculateTopPadding())
                .background(MaterialTheme.colors.primaryVariant)
                .align(Alignment.TopCenter)
        )
        // statusBarsPadding pushes the content below the strip, so content never draws under the
        // status bar.
        Box(
            modifier = modifier.statusBarsPadding()
        ) {
            content()
        }
    }
}

/**
 * The onClick passed to FloatingActionButton is never null. With no handler, a click reaches the
 * button but does nothing.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun XSFloatingActionButton(onClick: (() -> Unit)?, content: @Composable () -> Unit) = key(onClick != null) {
    // Without a click handler the ripple is turned off; each state gets a button of its own, since material
    // 1.7.6's ripple node throws "Could not find delegate" when turned off a second time
    CompositionLocalProvider(
        LocalRippleConfiguration provides if (onClick != null) LocalRippleConfiguration.current else null
    ) {
        // Enabled: secondary color and default elevation. Disabled: the grey color resource, with
        // elevation 0 dp in the default, pressed, hovered and focused states.
        FloatingActionButton(
            onClick = { onClick?.invoke() },
            modifier = Modifier.semantics {
                // The FloatingActionButtonEnabled semantics key exposes the enabled state, because
                // the button's own click handling does not change.
                this[FloatingActionButtonEnabled] = onClick != null
                // The content description is this fixed text whatever content is shown.
                contentDescription = "Floating Action Button"
            },
            backgroundColor = onClick?.let { MaterialTheme.colors.secondary } ?: colorResource(id = R.color.deactivated_button_grey_opacity),
            elevation = onClick?.let { FloatingActionButtonDefaults.elevation() } ?: FloatingActionButtonDefaults.elevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                hoveredElevation = 0.dp,
                focusedElevation = 0.dp
            ),
            content = content
        )
    }
}
