/*
 * Checks that the fixed resource id FormAction uses still names the raw resource platinum, and
 * that this resource opens and holds data.
 */
package com.lanteren.xs.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    /** FormAction plays the raw resource platinum by its literal id; aapt must keep that id. */
    @Test
    public void platinumKeepsTheIdFormActionNames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("platinum", context.getResources().getResourceEntryName(2131820547));
        try (InputStream in = context.getResources().openRawResource(2131820547)) {
            // read returns -1 on an empty stream, so a result above 0 means at least one byte.
            assertTrue(in.read(new byte[16]) > 0);
        }
    }
}
