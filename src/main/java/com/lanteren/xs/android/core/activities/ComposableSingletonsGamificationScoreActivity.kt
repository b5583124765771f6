/*
 * Builds the gamification score screen from linked composable lambdas. themedScreen wraps
 * appCompatContent in LanterenComposeTheme, appCompatContent passes scaffold to XSAppCompatHelper,
 * and scaffold hands titleBar and scaffoldContent to b7_2.o. scaffoldContent inflates
 * ActivityGamificationBinding inside XSFragmentHolderM2; its update block reads and refreshes the
 * stored last-seen time, then starts the score animation. The only shared state is the Variables
 * entry under the key GamificaionScoreLastSeen, which holds the previous visit's time as a string.
 */
package com.lanteren.xs.android.core.activities

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.viewinterop.AndroidViewBinding
import a0.v1_2
import a0.y1_2
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.compose.XSFragmentHolderM2
import com.lanteren.xs.android.core.databinding.ActivityGamificationBinding
import com.lanteren.xs.android.core.gamification.GamificationController
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatAppBar
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatHelper
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.utils.CalendarUtil
import d1.d0_2
import d1.s_2
import l1.m_2
import s1.n_2
import u0.b7_2
import w2.f_2

internal object `ComposableSingletons$GamificationScoreActivityKt` {
    /**
     * Shows XSAppCompatAppBar titled with the gamification_activity_title string. The two nulls
     * and the trailing 0 and 6 are passed unchanged.
     */
    internal var titleBar: Function2<s_2, Int, Unit> = m_2.c(
        1255309046,
        false
    ) { composer: s_2, i: Int ->
        if (composer.n(i and 3 != 2, i and 1)) {
            if (d0_2.j()) d0_2.n(
                1255309046,
                i,
                -1,
                "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                    "GamificationScoreActivityKt.lambda$1255309046.<anonymous> (GamificationScoreActivity.kt:31)"
            )
            XSAppCompatAppBar(f_2.a(
                R.string.gamification_activity_title,
                composer,
                6
            ), null, null, composer, 0, 6)
            if (d0_2.j()) d0_2.m()
        } else composer.K()
    }
    /**
     * Entry point of the chain. It reads appCompatContent only when this lambda runs, not when
     * this field is initialized, so appCompatContent being declared later in the object is already
     * set by then.
     */
    internal var themedScreen: Function2<s_2, Int, Unit> = m_2.c(
        -2137912309,
        false
    ) { composer: s_2, i: Int ->
        if (composer.n(i and 3 != 2, i and 1)) {
            if (d0_2.j()) d0_2.n(
                -2137912309,
                i,
                -1,
                "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                    "GamificationScoreActivityKt.lambda$-2137912309.<anonymous> (GamificationScoreActivity.kt:27)"
            )
            LanterenComposeTheme(
                appCompatContent,
                composer,
                6
            )
            if (d0_2.j()) d0_2.m()
        } else composer.K()
    }
    /**
     * Passes null as the first argument and scaffold as the content of XSAppCompatHelper. Like
     * themedScreen, it reads scaffold only at call time.
     */
    internal var appCompatContent: Function2<s_2, Int, Unit> = m_2.c(
        1833552411,
        false
    ) { composer: s_2, i: Int ->
        if (composer.n(i and 3 != 2, i and 1)) {
            if (d0_2.j()) d0_2.n(
                1833552411,
                i,
                -1,
                "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                    "GamificationScoreActivityKt.lambda$1833552411.<anonymous> (GamificationScoreActivity.kt:28)"
            )
            XSAppCompatHelper(null, scaffold, composer, 48, 1)
            if (d0_2.j()) d0_2.m()
        } else composer.K()
    }
    /**
     * Places titleBar in the third argument slot and scaffoldContent as the content lambda of
     * b7_2.o. Every other argument is null, zero or false.
     */
    internal var scaffold: Function2<s_2, Int, Unit> = m_2.c(
        -646887311,
        false
    ) { composer: s_2, i: Int ->
        if (composer.n(i and 3 != 2, i and 1)) {
            if (d0_2.j()) d0_2.n(
                -646887311,
                i,
                -1,
                "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                    "GamificationScoreActivityKt.lambda$-646887311.<anonymous> (GamificationScoreActivity.kt:29)"
            )
            b7_2.o(
                null, null, titleBar,
                null, null, null, 0, false, null, false, null, 0.0f, 0L, 0L, 0L, 0L, 0L, scaffoldContent,
                composer, 384, 12582912, 131067
            )
            if (d0_2.j()) d0_2.m()
        } else composer.K()
    }
    internal var scaffoldContent: Function3<y1_2, s_2, Int, Unit> = m_2.c(
        -890737745,
        false
    ) { paddingValues: y1_2, composer: s_2, i: Int ->
        // Record whether the content padding changed since the last composition
        var dirty = i
        // Same check as the control-service container: bits 6 of i are kept if set, otherwise
        // composer.U(paddingValues) adds 4 or 2. The body then runs only while dirty and 19 != 18.
        if (dirty and 6 == 0) dirty = dirty or if (composer.U(paddingValues)) 4 else 2
        if (composer.n(dirty and 19 != 18, dirty and 1)) {
            if (d0_2.j()) d0_2.n(
                -890737745,
                dirty,
                -1,
                "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                    "GamificationScoreActivityKt.lambda$-890737745.<anonymous> (GamificationScoreActivity.kt:36)"
            )
            XSFragmentHolderM2(m_2.e(
                107662680,
                true,
                { composer: s_2, i: Int ->
                    if (composer.n(i and 3 != 2, i and 1)) {
                        if (d0_2.j()) d0_2.n(
                            107662680,
                            i,
                            -1,
                            "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                                "GamificationScoreActivityKt.lambda$-890737745.<anonymous>.<anonymous> (GamificationScoreActivity.kt:37)"
                        )
                        // Unlike the other fragment containers, this AndroidViewBinding has an
                        // update block that works on the inflated binding. After inflation, that
                        // block handles the last-seen time and the score view.
                        AndroidViewBinding({ layoutInflater: LayoutInflater, parent: ViewGroup?, attachToRoot: Boolean ->
                            ActivityGamificationBinding.inflate(
                                layoutInflater,
                                parent,
                                attachToRoot
                            )
                        }, v1_2.l(
                            n_2.l,
                            paddingValues
                        ), { binding: ActivityGamificationBinding ->
                            val lastSeen: Long
                            // The previous-visit time is looked up before anything is written.
                            // This order makes lastSeen hold the earlier visit's time rather than
                            // the current one.
                            val lastSeenVariable: Variable? =
                                Variables.getInstance().get("GamificaionScoreLastSeen")
                            if (lastSeenVariable == null) {
                                // First visit: store the current time and animate from zero
                                Variables.getInstance()
                                    .put("GamificaionScoreLastSeen", Variable(
                                        "GamificaionScoreLastSeen",
                                        CalendarUtil.getCurrentTimeInMillis().toString(),
                                        "String",
                                        false
                                    ))
                                lastSeen = 0L
                            } else {
                                // The stored string is read as a Long, and only then is the same
                                // Variable's value replaced with the current time, so each visit
                                // sees the time of the visit before. For example, a stored "1000"
                                // gives lastSeen = 1000, and the entry then holds the current
                                // time. Swapping these two lines would make lastSeen equal the
                                // current time.
                                lastSeen = lastSeenVariable.getLongValue()
                                lastSeenVariable.value = CalendarUtil.getCurrentTimeInMillis().toString()

                            }
                            // Each run of the update block assigns a new GamificationController,
                            // then sets lastSeen. animateGamificationScore is called last, after
                            // both are in place on the view.
                            binding.gamificationScoreView.run {
                                controller = GamificationController()
                                setLastSeen(lastSeen)
                                animateGamificationScore()
                            }
                        }, composer, 390, 0)
                        if (d0_2.j()) d0_2.m()
                    } else composer.K()
                },
                composer,
                54
            ), composer, 6)
            if (d0_2.j()) d0_2.m()
        } else composer.K()
    }
}
