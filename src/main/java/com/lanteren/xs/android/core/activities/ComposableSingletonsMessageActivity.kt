/*
 * Holds a single stored menu-icon lambda for the message screen. It is built once with m_2.c and
 * runs under the same composer.n and d0_2 checks as the other screens.
 */
package com.lanteren.xs.android.core.activities

import com.lanteren.xs.android.core.R
import d1.d0_2
import d1.s_2
import l1.m_2
import u0.t4_2
import v0.b_2
import w2.f_2
import x0.d_2
import z1.n1_2

internal object `ComposableSingletons$MessageActivityKt` {
    internal var menuIcon: Function2<s_2, Int, Unit> = m_2.c(
        -1813200023,
        false
    ) { composer: s_2, i: Int ->
        if (composer.n(i and 3 != 2, i and 1)) {
            if (d0_2.j()) d0_2.n(
                -1813200023,
                i,
                -1,
                "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                    "MessageActivityKt.lambda$-1813200023.<anonymous> (MessageActivity.kt:181)"
            )
            // Differs from the control-service menu icon only in building the image with d_2.a
            // instead of c_2.a. The label is still the menu_content_description string.
            t4_2.d(d_2.a(b_2.a.a()), f_2.a(
                R.string.menu_content_description,
                composer,
                6
            ), null, n1_2.b.f(), composer, 3072, 4)
            if (d0_2.j()) d0_2.m()
        } else composer.K()
    }
}
