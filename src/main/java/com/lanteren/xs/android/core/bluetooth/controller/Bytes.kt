package com.lanteren.xs.android.core.bluetooth.controller

/**
 * Reads the bytes as one unsigned number, most significant byte first.
 */
fun toLong(bytes: ByteArray): Long = bytes.fold(0L) { value, byte -> (value shl 8) or (byte.toLong() and 0xff) }
