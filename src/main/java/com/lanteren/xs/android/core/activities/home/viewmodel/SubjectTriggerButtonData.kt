/*
 * Pairs a button label with the ButtonClickListener that handles its click.
 */
package com.lanteren.xs.android.core.activities.home.viewmodel

import com.lanteren.xs.android.core.listeners.ButtonClickListener

data class SubjectTriggerButtonData(
	val buttonLabel: String,
	val onClickListener: ButtonClickListener,
)
