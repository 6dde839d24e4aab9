/*
 * Checks FmMask's conversion between a frequency in kHz and its MHz text: 95350 gives "95.35", and
 * "100" parses to 100000 even without a decimal point.
 */
package com.talvidex.radiobox.fm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FmMaskTest {

    @Test
    public void kilohertzAreShownAsMegahertzAndBack() {
        assertEquals("87.5", FmMask.applyMask(87500));
        assertEquals("100.9", FmMask.applyMask(100900));
        assertEquals("104.7", FmMask.applyMask(104700));
        assertEquals("95.35", FmMask.applyMask(95350));
        assertEquals(87500, FmMask.removeMask("87.5"));
        assertEquals(100900, FmMask.removeMask("100.9"));
        assertEquals(100000, FmMask.removeMask("100"));
    }
}
