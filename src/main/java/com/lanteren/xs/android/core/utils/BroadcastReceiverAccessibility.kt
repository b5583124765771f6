package com.lanteren.xs.android.core.utils

/**
 * Marks a broadcast receiver as an accessibility receiver.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class BroadcastReceiverAccessibility
