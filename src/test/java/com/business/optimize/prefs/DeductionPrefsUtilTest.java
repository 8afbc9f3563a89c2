/*
 * Round-trips a value through DeductionPrefsUtil with a real application context and pins two edge
 * cases: a value written under an empty key cannot be read back, and a key never written reads as
 * null.
 */
package com.business.optimize.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeductionPrefsUtilTest {

    @Test
    public void storesAndReadsStrings() {
        Context context = RuntimeEnvironment.getApplication();
        DeductionPrefsUtil.putString(context, "k", "v");
        DeductionPrefsUtil.putString(context, "", "x");
        assertEquals("v", DeductionPrefsUtil.getString(context, "k"));
        assertNull(DeductionPrefsUtil.getString(context, ""));
        assertNull(DeductionPrefsUtil.getString(context, "missing"));
    }
}
