/*
 * Checks IDCardUtils.IDCardValidate, which returns "" for a valid 18-character number or an empty
 * string and a non-empty message for a wrong length, a non-digit body, an impossible or future
 * birth date, or a wrong check character.
 */
package com.dalsara.box.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class IDCardUtilsTest {

    @Test
    public void validNumbersAndEmptyPass() throws Exception {
        // Empty input passes, so callers treat "" as no number given.
        assertEquals("", IDCardUtils.IDCardValidate(""));
        assertEquals("", IDCardUtils.IDCardValidate("11010519491231002X"));
        // The check character X is accepted in either case.
        assertEquals("", IDCardUtils.IDCardValidate("11010519491231002x"));
        assertEquals("", IDCardUtils.IDCardValidate("440524188001010014"));
    }

    @Test
    public void wrongLengthDigitsDateOrCheckFail() throws Exception {
        // In order: 16 characters, a letter inside the digits, 30 February, a birth year of 2999,
        // and the valid number's body with the check character 1 where 2X belongs.
        assertNotEquals("", IDCardUtils.IDCardValidate("1101051949123100"));
        assertNotEquals("", IDCardUtils.IDCardValidate("11010519491231A02X"));
        assertNotEquals("", IDCardUtils.IDCardValidate("110105194902300021"));
        assertNotEquals("", IDCardUtils.IDCardValidate("110105299901010021"));
        assertNotEquals("", IDCardUtils.IDCardValidate("110105194912310021"));
    }
}
