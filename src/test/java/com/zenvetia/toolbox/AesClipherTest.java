/*
 * Encrypts one text twice with the same IV, once from a new AesClipher with a cloned IV, and
 * expects the same Base64. With a fresh IV the result must differ.
 */
package com.zenvetia.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * Offline login and change password compare ciphertexts, so encryption must depend only on key,
 * IV and text.
 */
public class AesClipherTest {
    @Test
    public void sameIvGivesSameCiphertextOtherIvDiffers() {
        AesClipher clipher = new AesClipher();
        byte[] iv = clipher.generateIV();
        byte[] text = "secret-pw".getBytes();
        String first = clipher.encodeToBase64Str(text, iv);

        // iv.clone() keeps the match from resting on both calls sharing one array.
        assertEquals(first, new AesClipher().encodeToBase64Str(text, iv.clone()));
        assertNotEquals(first, clipher.encodeToBase64Str(text, clipher.generateIV()));
    }
}
