/*
 * Drives DevActivity's debug buttons: one backs up the app database and the other opens a
 * fingerprint dialog that leads to settings. Each test sets the controller field, which tearDown
 * then pauses, stops and destroys.
 */
package com.brivirel.applock.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.brivirel.applock.R;
import com.brivirel.applock.database.AppItemDaoImpl;
import com.brivirel.applock.model.AppItem;
import com.brivirel.applock.fragment.Steps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DevActivityTest {

    private ActivityController<DevActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void backupCopiesTheDatabase() throws Exception {
        Steps.prepare();
        // Saving one item makes sure the database file exists and has content before the backup
        // copies it.
        new AppItemDaoImpl().saveAll(Collections.singletonList(new AppItem("com.example.mail", "Mail", false)));
        controller = Robolectric.buildActivity(DevActivity.class).setup();
        File db = controller.get().getDatabasePath("app_lock_data.db");
        // The backup is expected at the root of external storage, under the same file name as the
        // database.
        File backup = new File(Environment.getExternalStorageDirectory(), "app_lock_data.db");

        Steps.click(controller.get().findViewById(R.id.btn_backup_db));
        // The copy finishes asynchronously; the loop polls for up to 100 × 50 ms = 5 s and idles
        // each time, so the toast can post.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            Steps.idle();
        }
        assertEquals("Db was backuped!", ShadowToast.getTextOfLatestToast());
        // The bytes are compared in full, so a partial copy fails the test.
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(backup.toPath()));
    }

    @Test
    public void fingerprintDialogLeadsToSettings() {
        Steps.prepare();
        controller = Robolectric.buildActivity(DevActivity.class).setup();
        Steps.click(controller.get().findViewById(R.id.btn_fingerprint_dialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button is the one expected to open SettingsActivity; the idle lets the
        // start go through.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.idle();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
