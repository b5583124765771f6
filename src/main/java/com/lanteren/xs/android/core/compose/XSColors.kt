/*
 * Holds the app's fixed Compose colors as two parallel sets, one for light mode and one for dark
 * mode. The constants in both sets use the same role names and differ only by the Light or Dark
 * suffix. Each name starting with "on" is the color for content drawn over the role of the same
 * name. Every value is written as 0xAARRGGBB with an alpha byte of FF, so all colors are fully
 * opaque.
 */
package com.lanteren.xs.android.core.compose

import androidx.compose.ui.graphics.Color

/**
 * Light set: the constants from here through surfaceContainerHighestLight are used when the light
 * theme applies.
 */
val primaryLight = Color(0xFF607D8B)
val onPrimaryLight = Color(0xFFFFFFFF)
val primaryContainerLight = Color(0xFF5C7987)
val onPrimaryContainerLight = Color(0xFFFBFDFF)
val secondaryLight = Color(0xFF546E7A)
val onSecondaryLight = Color(0xFFFFFFFF)
val secondaryContainerLight = Color(0xFFD6E1E8)
val onSecondaryContainerLight = Color(0xFF59646A)
val tertiaryLight = Color(0xFF607D8B)
val onTertiaryLight = Color(0xFFFFFFFF)
val tertiaryContainerLight = Color(0xFF546E7A)
val onTertiaryContainerLight = Color(0xFFD4F0FE)
val errorLight = Color(0xFFBA1A1A)
val onErrorLight = Color(0xFFFFFFFF)
val errorContainerLight = Color(0xFFFFDAD6)
val onErrorContainerLight = Color(0xFF93000A)
/**
 * backgroundLight, surfaceLight and surfaceBrightLight share one value, so changing one alone
 * makes them differ.
 */
val backgroundLight = Color(0xFFFAF9FA)
val onBackgroundLight = Color(0xFF1A1C1D)
val surfaceLight = Color(0xFFFAF9FA)
val onSurfaceLight = Color(0xFF1A1C1D)
val surfaceVariantLight = Color(0xFFDEE3E7)
val onSurfaceVariantLight = Color(0xFF42484B)
val outlineLight = Color(0xFF72787B)
val outlineVariantLight = Color(0xFFC2C7CB)
val scrimLight = Color(0xFF000000)
val inverseSurfaceLight = Color(0xFF2F3031)
val inverseOnSurfaceLight = Color(0xFFF1F0F1)
val inversePrimaryLight = Color(0xFFADCBDA)
val surfaceDimLight = Color(0xFFDADADB)
val surfaceBrightLight = Color(0xFFFAF9FA)
/**
 * The five surface container constants run from Lowest to Highest and are kept as an ordered set
 * in both modes.
 */
val surfaceContainerLowestLight = Color(0xFFFFFFFF)
val surfaceContainerLowLight = Color(0xFFF4F3F4)
val surfaceContainerLight = Color(0xFFEEEDEE)
val surfaceContainerHighLight = Color(0xFFE9E8E9)
val surfaceContainerHighestLight = Color(0xFFE3E2E3)
/**
 * Dark set: each constant mirrors the light role of the same name, so a role added to one set
 * needs a match in the other.
 */
val primaryDark = Color(0xFFADCBDA)
val onPrimaryDark = Color(0xFF163440)
val primaryContainerDark = Color(0xFF7895A3)
val onPrimaryContainerDark = Color(0xFF000B12)
val secondaryDark = Color(0xFFBDC8CF)
val onSecondaryDark = Color(0xFF273237)
val secondaryContainerDark = Color(0xFF404B50)
val onSecondaryContainerDark = Color(0xFFAFBAC1)
val tertiaryDark = Color(0xFFAFCBD8)
val onTertiaryDark = Color(0xFF19343E)
val tertiaryContainerDark = Color(0xFF546E7A)
val onTertiaryContainerDark = Color(0xFFD4F0FE)
val errorDark = Color(0xFFFFB4AB)
val onErrorDark = Color(0xFF690005)
val errorContainerDark = Color(0xFF93000A)
val onErrorContainerDark = Color(0xFFFFDAD6)
val backgroundDark = Color(0xFF121414)
val onBackgroundDark = Color(0xFFE3E2E3)
val surfaceDark = Color(0xFF121414)
val onSurfaceDark = Color(0xFFE3E2E3)
val surfaceVariantDark = Color(0xFF42484B)
val onSurfaceVariantDark = Color(0xFFC2C7CB)
val outlineDark = Color(0xFF8C9195)
val outlineVariantDark = Color(0xFF42484B)
val scrimDark = Color(0xFF000000)
val inverseSurfaceDark = Color(0xFFE3E2E3)
val inverseOnSurfaceDark = Color(0xFF2F3031)
val inversePrimaryDark = Color(0xFF466270)
/**
 * surfaceDimDark equals backgroundDark and surfaceDark, so these three must be changed together.
 */
val surfaceDimDark = Color(0xFF121414)
val surfaceBrightDark = Color(0xFF38393A)
val surfaceContainerLowestDark = Color(0xFF0D0E0F)
val surfaceContainerLowDark = Color(0xFF1A1C1D)
val surfaceContainerDark = Color(0xFF1E2021)
val surfaceContainerHighDark = Color(0xFF292A2B)
val surfaceContainerHighestDark = Color(0xFF343536)
