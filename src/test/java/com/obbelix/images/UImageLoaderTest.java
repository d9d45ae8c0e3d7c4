/*
 * Verifies that UImageLoader's init gives the shared ImageLoader a disk cache limited to 100
 * entries. It saves 101 small images under distinct URLs, closes the cache and counts the files
 * left beside the journal.
 */
package com.obbelix.images;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UImageLoaderTest {

    @Test
    public void diskCacheKeepsAtMostAHundredImages() throws Exception {
        // Destroying first means this test's init configures the loader, instead of meeting a
        // configuration left by an earlier test in the same process.
        ImageLoader.getInstance().destroy();
        UImageLoader.INSTANCE.init(RuntimeEnvironment.getApplication());
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        File dir = cache.getDirectory();
        for (int i = 0; i < 101; i++) {
            // Each entry is only three bytes, so the count limit applies, not a size limit; the
            // listener is null.
            cache.save("http://127.0.0.1/image" + i + ".jpg", new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        }
        // closes the cache, which trims it at once; the next application's init starts afresh
        ImageLoader.getInstance().destroy();
        // Files whose names start with journal are excluded, so only cached images are counted:
        // 101 saved minus one trimmed leaves 100.
        assertEquals(100, dir.list((d, name) -> !name.startsWith("journal")).length);
    }
}
