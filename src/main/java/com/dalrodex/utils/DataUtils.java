/*
 * Converts bytes to and from space-separated hex text, with every byte shifted by 128, and holds
 * an RC4 keystream generator. hexEncode adds 128 before formatting and hexDecode subtracts it, so
 * each undoes the other. RC4 needs schedule to run before next, since its state array starts as
 * all zeros; schedule also resets both indices.
 */
package com.dalrodex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Scanner;

public class DataUtils {


    public static String hexEncode(byte[] data) {
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < data.length; ++i) {
            // Shifts the signed range to 0–255: byte -128 gives "00", 0 gives "80", and 127 gives
            // "ff".
            int b = data[i] + 128;
            encoded.append(AndroidUtils.usFormat("%02x", (b & 0xff)));
            if (i < data.length - 1) {
                encoded.append(" ");
            }
        }
        return encoded.toString();
    }

    public static byte[] hexDecode(String encoded) {
        Scanner s = new Scanner(encoded);
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        byte[] b = new byte[1];
        while (s.hasNext()) {
            // Reverses the shift, so "80" gives 128 - 128 = 0; a token that is not hex makes
            // Scanner throw.
            b[0] = (byte) ((s.nextInt(16) & 0xff) - 128);
            try {
                res.write(b);
            } catch (IOException e) {
                // ByteArrayOutputStream does not throw here.
            }
        }
        return res.toByteArray();
    }

    public static class RC4 {
        /**
         * Holds values 0–255, which stay non-negative in a short but not in a byte.
         */
        private final short[] _state = new short[256];
        private int _i = 0;
        private int _j = 0;

        /**
         * Updates the current keystream and state vector using the specified key
         *
         * @param key                 RC4 key to use for generating the keystream.
         * @param discardFirstKeyBytes If true, first 16 bytes of the keystream is discarded.
         */
        public void schedule(byte[] key, boolean discardFirstKeyBytes) {
            for (short i = 0; i < 256; i++) {
                _state[i] = i;
            }
            int j = 0;
            int i = 0;
            for (; i < 256; i++) {
                // The key repeats cyclically over the 256 steps; a zero-length key makes the
                // modulo throw.
                short keyByte = (short) (key[i % key.length] & 0xFF);
                j = (_state[i] + j + keyByte) % 256;
                short temp = _state[j];
                _state[j] = _state[i];
                _state[i] = temp;
            }
            _i = 0;
            _j = 0;
            if (discardFirstKeyBytes) {
                for (i = 0; i < 16; i++) {
                    next();
                }
            }
        }

        public int next() {
            _i = (_i + 1) % 256;
            _j = (_j + _state[_i]) % 256;
            short temp = _state[_j];
            _state[_j] = _state[_i];
            _state[_i] = temp;
            // The output is a state entry in the range 0–255.
            return _state[(_state[_i] + _state[_j]) % 256];
        }
    }

}
