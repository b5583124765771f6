/*
 * Pairs a form's display name with the callback run when it is clicked.
 */
package com.lanteren.xs.android.core.activities.home.viewmodel

data class FormData(val formName: String, val onClickListener: () -> Unit)
