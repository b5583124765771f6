package com.lanteren.smartgattlib.security;

import com.lanteren.smartgattlib.helper.GattByteBuffer;

public class KeyGenerator {
    public static long[] createKey(String password){
        byte[] base = AesUtil.createAesKey(password).getEncoded();
        GattByteBuffer bb = GattByteBuffer.wrap(base);
        // Reads two big-endian-or-buffer-order 64-bit values, so the AES key must be at least 16
        // bytes; a shorter key fails on the second read.
        return new long[]{bb.getInt64(), bb.getInt64()};
    }
}
