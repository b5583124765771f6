/*
 * Supplies the content lambda for the preferences screen, which hosts FragmentPreferencesBinding
 * inside XSFragmentHolderM2 and fits it to the padding the caller passes in. The outer lambda is
 * created once with m_2.c and stored in the field. The inner lambda is built with m_2.e on each
 * run because it captures paddingValues.
 */
package com.lanteren.xs.android.core.activities

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.viewinterop.AndroidViewBinding
import a0.v1_2
import a0.y1_2
import com.lanteren.xs.android.core.compose.XSFragmentHolderM2
import com.lanteren.xs.android.core.databinding.FragmentPreferencesBinding
import d1.d0_2
import d1.s_2
import l1.m_2
import o3.j_2
import s1.n_2

internal object `ComposableSingletons$LanterenPreferenceActivityKt` {
    internal var fragmentContainerContent: Function3<y1_2, s_2, Int, Unit> = m_2.c(
        1580217409,
        false
    ) { paddingValues: y1_2, composer: s_2, i: Int ->
        // Record whether the content padding changed since the last composition
        var dirty = i
        // Same check as the other containers. For example, with i = 0 and
        // composer.U(paddingValues) true, dirty becomes 4 and the body runs.
        if (dirty and 6 == 0) dirty = dirty or if (composer.U(paddingValues)) 4 else 2
        if (composer.n(dirty and 19 != 18, dirty and 1)) {
            if (d0_2.j()) d0_2.n(
                1580217409,
                dirty,
                -1,
                "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                    "LanterenPreferenceActivityKt.lambda$1580217409.<anonymous> (LanterenPreferenceActivity.kt:52)"
            )
            XSFragmentHolderM2(m_2.e(
                -1029648470,
                true,
                { composer: s_2, i: Int ->
                    if (composer.n(i and 3 != 2, i and 1)) {
                        if (d0_2.j()) d0_2.n(
                            -1029648470,
                            i,
                            -1,
                            "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                                "LanterenPreferenceActivityKt.lambda$1580217409.<anonymous>.<anonymous> (LanterenPreferenceActivity.kt:53)"
                        )
                        // The modifier applies paddingValues to n_2.l through v1_2.l, then passes
                        // that result together with j_2.k(15) to v1_2.n. The control-service and
                        // gamification containers do not have this extra step. The update block is
                        // empty.
                        AndroidViewBinding({ layoutInflater: LayoutInflater,
                                parent: ViewGroup?,
                                attachToRoot: Boolean ->
                            FragmentPreferencesBinding.inflate(
                                layoutInflater,
                                parent,
                                attachToRoot
                            )
                        }, v1_2.n(
                            v1_2.l(
                                n_2.l, paddingValues
                            ), j_2.k(15)
                        ), {}, composer, 390, 0)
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
