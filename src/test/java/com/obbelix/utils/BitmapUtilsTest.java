/*
 * Checks that BitmapUtils.getBmpFromFileSafely closes the files it opens. It writes a 40x30 JPEG
 * to a temporary folder, loads it once to warm up, then loads it 20 more times within a 100x100
 * bound, counting the process's open descriptors before and after.
 */
package com.obbelix.utils;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadingPicturesLeavesNoFileOpen() throws Exception {
        File photo = tmp.newFile("p.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the first load opens the decoder's own files
        assertNotNull(BitmapUtils.getBmpFromFileSafely(RuntimeEnvironment.getApplication(), photo.getPath(), 100, 100));
        // /proc/self/fd lists one entry per open descriptor, so this count needs a Linux-style
        // /proc.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertNotNull(BitmapUtils.getBmpFromFileSafely(RuntimeEnvironment.getApplication(), photo.getPath(), 100, 100));
        }
        // two files a load were left open before
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}
