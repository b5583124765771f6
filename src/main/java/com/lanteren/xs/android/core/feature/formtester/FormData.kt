/*
 * Pairs a form's display name with the URI used to open it.
 */
package com.lanteren.xs.android.core.feature.formtester

data class FormData(val name: String, val uri: String)
