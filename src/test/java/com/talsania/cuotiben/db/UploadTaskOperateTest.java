/*
 * Checks that UploadTaskOperate.clear removes the succeeded tasks and returns them. One succeeded
 * and one pending task are added to the singleton store. clear must return only the succeeded one,
 * after which find no longer sees it, while the pending task stays. Tasks are looked up by the
 * name passed to their constructor.
 */
package com.talsania.cuotiben.db;

import com.talsania.cuotiben.beans.FileInfo;
import com.talsania.cuotiben.beans.UploadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UploadTaskOperateTest {

    @Test
    public void clearDeletesTheSucceededTasks() {
        UploadTaskOperate operate = UploadTaskOperate.getInstance();
        UploadTask done = new UploadTask("done", new ArrayList<FileInfo>());
        done.setSucceed(true);
        operate.add(done);
        UploadTask failed = new UploadTask("failed", new ArrayList<FileInfo>());
        operate.add(failed);

        List<UploadTask> cleared = operate.clear();
        assertEquals(1, cleared.size());
        assertEquals("done", cleared.get(0).getName());
        assertNull(operate.find("done"));
        assertNotNull(operate.find("failed"));
    }
}
