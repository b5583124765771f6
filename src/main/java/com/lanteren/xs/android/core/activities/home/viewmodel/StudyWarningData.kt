/*
 * A warning's title and description, with the callback run when it is clicked.
 */
package com.lanteren.xs.android.core.activities.home.viewmodel

data class StudyWarningData(
    val title: String,
    val description: String,
    val onClickListener: () -> Unit
)
