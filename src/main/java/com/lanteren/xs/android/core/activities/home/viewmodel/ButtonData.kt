package com.lanteren.xs.android.core.activities.home.viewmodel

/**
 * The buttons of one button group, as HomeScreen's Buttons shows them.
 */
typealias ButtonData = List<SubjectTriggerButtonData>
