/*
 * Marker annotation kept only in source, not compiled output.
 */
package com.lanteren.xs.android.core.utils

@Retention(AnnotationRetention.SOURCE)
annotation class Flag
