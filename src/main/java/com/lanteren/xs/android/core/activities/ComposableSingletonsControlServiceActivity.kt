/*
 * Holds fixed composable lambdas for the control-service screen: a menu icon, four text items
 * (open_application_settings, send_debug_logs, control_service_variable_editor and
 * control_service_form_tester) and a content block that hosts
 * ControlServiceFragmentContainerViewBinding inside XSFragmentHolderM2. Each top-level lambda is
 * created once through m_2.c with its own integer key and false, and is kept in a field, so the
 * same instance can be reused on every use. Every body follows one order: composer.n decides
 * whether the work runs or only composer.K() is called, and d0_2.n and d0_2.m bracket the work
 * only when d0_2.j() is true.
 */
package com.lanteren.xs.android.core.activities

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.viewinterop.AndroidViewBinding
import a0.m2_2
import a0.v1_2
import a0.y1_2
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.compose.XSFragmentHolderM2
import com.lanteren.xs.android.core.databinding.ControlServiceFragmentContainerViewBinding
import d1.d0_2
import d1.s_2
import l1.m_2
import s1.n_2
import u0.da_2
import u0.t4_2
import v0.b_2
import w2.f_2
import x0.c_2
import z1.n1_2

internal object `ComposableSingletons$ControlServiceActivityKt` {
    /**
     * Passes an image built from c_2.a(b_2.a.a()), the resolved menu_content_description string
     * and n1_2.b.f() to t4_2.d. The trailing 3072 and 4 are fixed and match the message screen's
     * menu icon.
     */
    internal var menuIcon: Function2<s_2, Int, Unit> = m_2.c(
        -382469657,
        false
    ) { composer: s_2, i: Int ->
        if (composer.n(i and 3 != 2, i and 1)) {
            // d0_2.n and d0_2.m are each guarded by d0_2.j(), so they are either both called or
            // both skipped. The key passed to d0_2.n is the same key given to m_2.c above.
            if (d0_2.j()) {
                d0_2.n(
                    -382469657,
                    i,
                    -1,
                    "com.lanteren.xs.android.core.activities.ComposableSingletons\$" + "ControlServiceActivityKt.lambda$-382469657.<anonymous> (ControlServiceActivity.kt:65)"
                )
            }
            t4_2.d(c_2.a(b_2.a.a()), f_2.a(
                R.string.menu_content_description,
                composer,
                6
            ), null, n1_2.b.f(), composer, 3072, 4)
            if (d0_2.j()) d0_2.m()
        } else composer.K()
    }
    /**
     * The four menu-item lambdas receive a row scope (m2_2) that they never read. Each one
     * resolves its string with f_2.a and hands it to da_2.i. Their check uses i and 17 != 16, so i
     * = 16 passes false and i = 0 passes true.
     */
    internal var openApplicationSettingsItem: Function3<m2_2, s_2, Int, Unit> = m_2.c(
        -1383284613,
        false
    ) { rowScope: m2_2, composer: s_2, i: Int ->
        if (composer.n(i and 17 != 16, i and 1)) {
            if (d0_2.j()) {
                d0_2.n(
                    -1383284613,
                    i,
                    -1,
                    "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                            "ControlServiceActivityKt.lambda$-1383284613.<anonymous> (ControlServiceActivity.kt:86)"
                )
            }
            // Every argument after the text is fixed: nulls, zeros and false, ending with 0, 0 and
            // 131070. Across the four items, only the string resource differs, so a change to this
            // argument list should be made to all four.
            da_2.i(
                f_2.a(R.string.open_application_settings, composer, 6),
                null,
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0, null, null, composer, 0, 0, 131070
            )
            if (d0_2.j()) d0_2.m()
        } else composer.K()
    }
    /**
     * Same shape and fixed arguments as openApplicationSettingsItem, using the send_debug_logs
     * string and its own key.
     */
    internal var sendDebugLogsItem: Function3<m2_2, s_2, Int, Unit> = m_2.c(
        -783445866,
        false
    ) { rowScope: m2_2, composer: s_2, i: Int ->
        if (composer.n(i and 17 != 16, i and 1)) {
            if (d0_2.j()) {
                d0_2.n(
                    -783445866,
                    i,
                    -1,
                    "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                            "ControlServiceActivityKt.lambda$-783445866.<anonymous> (ControlServiceActivity.kt:108)"
                )
            }
            da_2.i(
                f_2.a(
                    R.string.send_debug_logs,
                    composer,
                    6
                ), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070
            )
            if (d0_2.j()) d0_2.m()
        } else composer.K()
    }
    /**
     * Same shape as the other items, using the control_service_variable_editor string.
     */
    internal var variableEditorItem: Function3<m2_2, s_2, Int, Unit> = m_2.c(
        356825805,
        false
    ) { rowScope: m2_2, composer: s_2, i: Int ->
        if (composer.n(i and 17 != 16, i and 1)) {
            if (d0_2.j()) {
                d0_2.n(
                    356825805,
                    i,
                    -1,
                    "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                            "ControlServiceActivityKt.lambda$356825805.<anonymous> (ControlServiceActivity.kt:124)"
                )
            }
            da_2.i(
                f_2.a(
                    R.string.control_service_variable_editor,
                    composer,
                    6
                ), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070
            )
            if (d0_2.j()) d0_2.m()
        } else composer.K()
    }
    /**
     * Same shape as the other items, using the control_service_form_tester string.
     */
    internal var formTesterItem: Function3<m2_2, s_2, Int, Unit> = m_2.c(
        1293541390,
        false
    ) { rowScope: m2_2, composer: s_2, i: Int ->
        if (composer.n(i and 17 != 16, i and 1)) {
            if (d0_2.j()) {
                d0_2.n(
                    1293541390,
                    i,
                    -1,
                    "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                            "ControlServiceActivityKt.lambda$1293541390.<anonymous> (ControlServiceActivity.kt:143)"
                )
            }
            da_2.i(
                f_2.a(
                    R.string.control_service_form_tester,
                    composer,
                    6
                ), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070
            )
            if (d0_2.j()) d0_2.m()
        } else composer.K()
    }
    /**
     * Hosts the control-service fragment container. The padding passed in by the caller is applied
     * to n_2.l through v1_2.l, and the result becomes the modifier of the inflated binding.
     */
    internal var fragmentContainerContent: Function3<y1_2, s_2, Int, Unit> = m_2.c(
        -1597652961,
        false
    ) { paddingValues: y1_2, composer: s_2, i: Int ->
        // Record whether the content padding changed since the last composition
        var dirty = i
        // If bits 6 of i are already set, the caller's value is kept; otherwise
        // composer.U(paddingValues) adds 4 or 2. For i = 0 with U true, dirty becomes 4, so dirty
        // and 19 is 4 and the check below passes true. For i = 16 with U false, dirty becomes 18,
        // so the first argument is false.
        if (dirty and 6 == 0) dirty = dirty or if (composer.U(paddingValues)) 4 else 2
        if (composer.n(dirty and 19 != 18, dirty and 1)) {
            if (d0_2.j()) {
                d0_2.n(
                    -1597652961,
                    dirty,
                    -1,
                    "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                            "ControlServiceActivityKt.lambda$-1597652961.<anonymous> (ControlServiceActivity.kt:164)"
                )
            }
            // The inner lambda is made with m_2.e and true, not with m_2.c and false. Because it
            // captures paddingValues from this call, it is built on each run of this body rather
            // than stored in a field.
            XSFragmentHolderM2(m_2.e(
                1064883336,
                true,
                { composer: s_2, i: Int ->
                    if (composer.n(i and 3 != 2, i and 1)) {
                        if (d0_2.j()) {
                            d0_2.n(
                                1064883336,
                                i,
                                -1,
                                "com.lanteren.xs.android.core.activities.ComposableSingletons\$" +
                                        "ControlServiceActivityKt.lambda$-1597652961.<anonymous>.<anonymous> (ControlServiceActivity.kt:165)"
                            )
                        }
                        // AndroidViewBinding inflates ControlServiceFragmentContainerViewBinding
                        // with the given inflater, parent and attach flag. The update block is
                        // empty, so nothing is set on the binding after inflation.
                        AndroidViewBinding({ layoutInflater: LayoutInflater,
                                parent: ViewGroup?,
                                attachToRoot: Boolean ->
                            ControlServiceFragmentContainerViewBinding.inflate(
                                layoutInflater,
                                parent,
                                attachToRoot
                            )
                        }, v1_2.l(
                            n_2.l,
                            paddingValues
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
