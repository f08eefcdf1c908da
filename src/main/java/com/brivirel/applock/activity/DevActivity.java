/*
 * A developer screen with two buttons. One copies the app's database file to the root of external
 * storage in a background task and then shows a toast on the UI thread. The other shows a dialog
 * whose OK button opens the settings screen. Clicks reach the handlers through the generated view
 * binder, so onCreate binds only after the content view exists.
 */
package com.brivirel.applock.activity;

import bolts.Continuation;
import bolts.Task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.applock.R;
import com.brivirel.applock.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.Callable;

public class DevActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev);
        // Binding must follow setContentView because the binder looks both buttons up in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_backup_db)
    public void backUpDbClick() {
        backupDatabase();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_fingerprint_dialog)
    public void showFingerprintDialog() {
        // Cancel only dismisses, and OK opens the settings screen. Both buttons close the dialog,
        // as alert dialog buttons do by default.
        new AlertDialog.Builder(this).setTitle(R.string.fingerprint_unlock_alert_title).setMessage(R.string.fingerprint_unlock_alert_descr).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsActivity.start(DevActivity.this);
            }
        }).create().show();
    }

    /**
     * The file copy runs inside the Callable given to callInBackground. The toast runs in the
     * continuation on the UI thread and ignores the task's result, so it appears even when nothing was
     * copied.
     */
    private void backupDatabase() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws IOException {

                File sd = Environment.getExternalStorageDirectory();

                // When external storage is not writable, the copy is skipped and the task still
                // completes successfully with null.
                if (sd.canWrite()) {
                    // The file the database helper opens, wherever the system keeps app data.
                    File currentDB = getDatabasePath("app_lock_data.db");
                    // The backup takes the database's own file name and sits directly in the
                    // storage root, so each backup overwrites the previous one.
                    File backupDB = new File(sd, "app_lock_data.db");

                    if (currentDB.exists()) {
                        try (FileChannel src = new FileInputStream(currentDB).getChannel();
                             FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                            // The transfer requests the whole source, src.size() bytes, starting
                            // at position 0. Try-with-resources closes both channels even if the
                            // copy throws.
                            dst.transferFrom(src, 0, src.size());
                        }
                    }
                }
                return null;
            }
        }).onSuccess(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                ToastUtil.showToast(DevActivity.this, "Db was backuped!");
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, DevActivity.class));
    }
}
