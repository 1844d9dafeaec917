/*
 * Exercises three helper classes: a byte array survives a hex round trip, FileManager writes and
 * reads under the app's internal files directory, and CollectionUtils filters and maps a list
 * while keeping its order.
 */
package com.dalrodex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The library's utility calls that the app itself does not use: DataUtils, FileManager, CollectionUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void hexFilesAndCollections() {
        // each byte is shifted by +128 before it is written as hex
        byte[] data = {0, -128, 127, 15};
        // Worked through the shift: 0 becomes 128 (80), -128 becomes 0 (00), 127 becomes 255 (ff)
        // and 15 becomes 143 (8f), with a space between bytes.
        assertEquals("80 00 ff 8f", DataUtils.hexEncode(data));
        assertArrayEquals(data, DataUtils.hexDecode(DataUtils.hexEncode(data)));

        Context context = RuntimeEnvironment.getApplication();
        assertTrue(FileManager.writeInternalFile(context, "cfg/a.txt", "first"));
        // A leading slash names the same file, so this write replaces "first".
        assertTrue(FileManager.writeInternalFile(context, "/cfg/a.txt", "second"));
        assertEquals("second", FileManager.readInternalFile(context, "cfg/a.txt"));
        assertTrue(new File(context.getFilesDir(), "cfg/a.txt").isFile());
        // A file that was never written reads back as null, not as an empty string.
        assertNull(FileManager.readInternalFile(context, "cfg/missing.txt"));

        List<Integer> numbers = Arrays.asList(5, 2, 8, 3);
        assertEquals(Arrays.asList(5, 8), CollectionUtils.where(numbers, n -> n > 4));
        assertEquals(Arrays.asList("5", "2", "8", "3"), CollectionUtils.select(numbers, String::valueOf));
    }
}
