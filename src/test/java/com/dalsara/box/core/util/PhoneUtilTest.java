/*
 * Checks PhoneUtil: isMobile accepts eleven digits whose second digit is 3 to 9 and returns false
 * for null, and isTel accepts eight digits with an optional area code, with or without a dash.
 */
package com.dalsara.box.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneUtilTest {

    @Test
    public void mobileIsElevenDigitsFrom13To19() {
        assertTrue(PhoneUtil.isMobile("13812345678"));
        assertTrue(PhoneUtil.isMobile("19912345678"));
        assertFalse(PhoneUtil.isMobile("12812345678"));
        assertFalse(PhoneUtil.isMobile("1381234567"));
        assertFalse(PhoneUtil.isMobile("138123456789"));
        assertFalse(PhoneUtil.isMobile(null));
    }

    @Test
    public void telHasOptionalAreaCode() {
        assertTrue(PhoneUtil.isTel("010-12345678"));
        assertTrue(PhoneUtil.isTel("07551234567"));
        assertTrue(PhoneUtil.isTel("12345678"));
        assertFalse(PhoneUtil.isTel("123-4567"));
        // A seven-digit number and an eight-digit one starting with 0 both fail.
        assertFalse(PhoneUtil.isTel("01234567"));
    }
}
