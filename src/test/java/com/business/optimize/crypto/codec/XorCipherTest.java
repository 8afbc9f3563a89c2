/*
 * Checks that xorString XORs the text with every key byte and Base64-encodes the result. It also
 * checks that xorBytesWithKey, run on the decoded bytes with the same key, gives the text back,
 * because XOR with the same bytes twice cancels out.
 */
package com.business.optimize.crypto.codec;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XorCipherTest {

    @Test
    public void xorWithEachKeyByteThenBase64() throws Exception {
        // 'a' ^ 'b' = 0x03, so "abc" becomes "ba`".
        String text = XorCipher.xorString("abc", "ab");
        assertEquals("YmFg", text);
        byte[] back = XorCipher.xorBytesWithKey(Base64.decode(text, Base64.DEFAULT), "ab".getBytes("utf-8"));
        assertEquals("abc", new String(back, "utf-8"));
    }
}
