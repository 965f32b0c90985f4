/*
 * Checks two CommonLib helpers against the test device's storage: how the name of a saved file is
 * chosen, and where working files go with and without mounted storage.
 */
package com.norvevex.app.photo.editor.passport.visa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class CommonLibTest extends AppTestBase {

    @Test
    public void savedNameThatIsTakenGetsATimeSuffix() throws Exception {
        // A free name is used as given plus ".jpg".
        File first = CommonLib.getSavedFilePath("scan");
        assertEquals("scan.jpg", first.getName());
        // Writing a real file takes the name, so the next request for "scan" must differ by an
        // underscore and digits.
        picture(first, 10, 10, Color.RED, Color.RED);
        File second = CommonLib.getSavedFilePath("scan");
        assertTrue(second.getName(), second.getName().matches("scan_\\d+\\.jpg"));
        // A null name gets an IMG_ name built from eight date digits and six time digits.
        assertTrue(CommonLib.getSavedFilePath(null).getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void workingFilesGoToPrivateStorageWhenNoneIsMounted() {
        File mounted = CommonLib.getAppWorkingDir(RuntimeEnvironment.getApplication());
        assertEquals(new File(dir(""), "PhotoIdEditorTemp"), mounted);
        // Once storage is removed, the helper must fall back to some other directory and create
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File working = CommonLib.getAppWorkingDir(RuntimeEnvironment.getApplication());
        assertNotEquals(mounted, working);
        assertTrue(working.isDirectory());
    }
}
