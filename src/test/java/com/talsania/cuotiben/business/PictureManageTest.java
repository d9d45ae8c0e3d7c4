/*
 * Checks that PictureManage counts only the pictures in FileUtils' saved-photos folder. Two files
 * go there and one into the temp folder, and the count must be two. External storage is marked as
 * mounted before any path is asked for, since the paths depend on it.
 */
package com.talsania.cuotiben.business;

import android.os.Environment;

import com.talsania.cuotiben.tools.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PictureManageTest {

    @Test
    public void countsTheSavedPhonePictures() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the saved folder is the public one
        assertTrue(new File(FileUtils.getInst().getPhotoSavedPath(), "a.jpg").createNewFile());
        assertTrue(new File(FileUtils.getInst().getPhotoSavedPath(), "b.jpg").createNewFile());
        assertTrue(new File(FileUtils.getInst().getPhotoTempPath(), "c.jpg").createNewFile());
        assertEquals(2, PictureManage.getCountPhonePics());
    }
}
