/*
 * Names the six entries of the home screen menu as enum constants.
 */
package com.lanteren.xs.android.core.activities.home.compose

enum class HomeScreenMenuId {
    ControlStudy,
    Preferences,
    StartIntro,
    Imprint,
    ToS,
    Privacy;
}
