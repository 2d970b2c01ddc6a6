/*
 * Checks that JsonF round-trips a DeepLinkInfo and that failures give an empty string (serialising
 * NaN) or null (truncated JSON) instead of throwing.
 */
package com.zenrino.onigao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvetia.common.DeepLinkInfo;

import org.junit.Test;

public class JsonFTest {
    @Test
    public void roundTrip() {
        DeepLinkInfo link = new DeepLinkInfo();
        link.url = "game://open";
        link.isDeferred = true;
        // Compares toString output, so this holds only as far as DeepLinkInfo.toString shows its
        // fields.
        assertEquals(link.toString(), JsonF.fromJson(JsonF.toJson(link), DeepLinkInfo.class).toString());
    }

    @Test
    public void failuresGiveEmptyStringAndNull() {
        assertEquals("", JsonF.toJson(Double.NaN));
        assertNull(JsonF.fromJson("{\"url\":", DeepLinkInfo.class));
    }
}
