/*
 * Calls getCityName directly with the Robolectric application as context. Mobile numbers give the
 * city, +86 and 0086 prefixes put 中国 first, and landlines go by 3- or 4-digit area codes. Zeros,
 * short or unmapped numbers, and numbers with dashes give "unknown".
 */
package com.android.HomeLocation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class findHomeLocationTest {
    private final findHomeLocation fhl = new findHomeLocation(RuntimeEnvironment.getApplication());

    @Test
    public void mobileNumberGivesItsCity() {
        assertEquals("北京市", fhl.getCityName("13800138000"));
    }

    @Test
    public void countryPrefixesPutTheCountryBeforeTheCity() {
        assertEquals("中国北京市", fhl.getCityName("+8613800138000"));
        assertEquals("中国北京市", fhl.getCityName("008613800138000"));
    }

    @Test
    public void landlinesGoByThreeAndFourDigitAreaCodes() {
        assertEquals("北京市", fhl.getCityName("01012345678"));
        assertEquals("广东省深圳市", fhl.getCityName("075512345678"));
    }

    @Test
    public void zerosShortAndUnmappedNumbersAreUnknown() {
        // The result is compared with the literal "unknown", not with a string resource.
        assertEquals("unknown", fhl.getCityName("00001234567"));
        assertEquals("unknown", fhl.getCityName("138"));
        assertEquals("unknown", fhl.getCityName("14012345678"));
        assertEquals("unknown", fhl.getCityName("138-0013-8000"));
    }
}
