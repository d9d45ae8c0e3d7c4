/*
 * Checks what happens to an img tag that points at the server. It becomes an ImageSpan whose
 * drawable has bounds at once and shows a placeholder first. It switches to the picture once the
 * picture has loaded.
 */
package com.talsania.cuotiben.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.network.URLConstants;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;

public class RichHTMLTest extends AppTestCase {

    @Test
    public void imageShowsTheLogoUntilThePictureIsLoaded() throws Exception {
        File png = new File(server.dataDir(), "files/p.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40x30 PNG is written under the server's data dir, where the host's /files/p.png
            // path finds it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Spanned text = RichHTML.getInstance().fromHtml("<img src=\"" + URLConstants.HOST + "/files/p.png\">");
        final Drawable image = text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
        assertFalse(image.getBounds().isEmpty());
        // The drawable current now is the placeholder; waitFor polls until the current one is
        // another.
        final Drawable logo = image.getCurrent();
        waitFor(() -> image.getCurrent() != logo);
    }
}
