/*
 * Checks both outcomes of a PDF conversion through Ui.print. A readable source comes back as a
 * cache-directory file with identical bytes; an unreadable one comes back as an error that names
 * the path, with nothing left in the cache.
 */
package com.drasanix.netdash_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    private final Ui ui = new Ui();

    @Test
    public void writtenPdfReachesTheCallerFromTheCacheFolder() throws Exception {
        File source = new File("examples/sample.pdf");
        Ui.Printed printed = ui.print(source);
        assertNull(printed.error);
        // The written file is expected to sit directly in the activity's cache directory.
        assertEquals(ui.activity.getCacheDir(), printed.file.getParentFile());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(printed.file.toPath()));
    }

    @Test
    public void failedWriteReportsItsMessageAndDeletesTheTemporaryFile() {
        Ui.Printed printed = ui.print(new File("examples/missing.pdf"));
        assertNull(printed.file);
        // The error is the IOException's toString, which carries the path; it is also the
        // assertion message, so a failure shows the text.
        assertTrue(printed.error, printed.error.contains("examples/missing.pdf"));
        // The cache must be empty afterwards, which holds only if the temporary file, the only one
        // created, was deleted.
        assertEquals(0, ui.activity.getCacheDir().list().length);
    }
}
