package com.lanteren.xs.android.core.bluetooth.controller

/**
 * Reads up to eight bytes as one unsigned little-endian number, the byte order of GATT values.
 */
fun toLong(bytes: ByteArray): Long =
    bytes.take(Long.SIZE_BYTES).foldIndexed(0L) { i, acc, b -> acc or ((b.toLong() and 0xFF) shl (8 * i)) }
