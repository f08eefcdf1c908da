/*
 * Receives appearance messages from the service's Messenger, filters them, and hands each new
 * foreground package to LockController. It reads a ProcessAppear from the bundle under
 * extra_process_appear and acts only on message codes 4 and 13. lastAppear holds the last
 * dispatched appearance, so the same package is not processed twice in a row.
 */
package com.brivirel.applock.lock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brivirel.applock.activity.LockDialog;
import com.brivirel.applock.appmanager.ExcludedPackageFilter;

import timber.log.Timber;

public class ProcessAppearHandler extends Handler {

    private final LockController lockController;
    private final ExcludedPackageFilter excludedPackageFilter;
    private ProcessAppear lastAppear;
    private final ProcessDataSourceController dataSource;


    public ProcessAppearHandler(Context context, LockController lockController, ProcessDataSourceController dataSource) {
        this.lockController = lockController;
        this.dataSource = dataSource;
        excludedPackageFilter = new ExcludedPackageFilter(context);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        if (data != null) {
            ProcessAppear processAppear = data.getParcelable("extra_process_appear");
            if (processAppear != null) {
                Timber.d("NEW_PACKAGE_APPEAR_EVENT: %s from: %d", processAppear.toString(), msg.what);
                // By operator precedence, the pooling check stands alone: with pooling enabled,
                // every code 4 message is dropped whatever its package. Without pooling, code 4 is
                // dropped only for this app's own lock dialog or an android.widget class inside
                // this app. Code 13 always reaches dispatchAppear, and other codes are ignored.
                switch (msg.what) {
                    case 4:
                        String packageName = processAppear.getPackageName();
                        String className = processAppear.getClassName();
                        if ("com.brivirel.applock".equals(packageName) && (LockDialog.class.getName().equals(className)
                                || !TextUtils.isEmpty(className) && className.startsWith("android.widget"))
                                || dataSource.isPoolingEnabled()) {
                            return;
                        }
                        // falls through
                    case 13:
                        dispatchAppear(processAppear);
                        break;
                }
            }
        }
    }

    private void dispatchAppear(ProcessAppear processAppear) {
        // Skips the EMPTY marker, input method apps and a repeat of the last dispatched package.
        // lastAppear changes only on dispatch, so a keyboard appearing between two appearances of
        // com.x does not make the second one new.
        if (!processAppear.equals(lastAppear) && !ProcessAppear.EMPTY.equals(processAppear) && !excludedPackageFilter.isInputMethodApp(processAppear)) {
            lockController.onNewProcessAppear(processAppear);
            lastAppear = processAppear;
        }
    }

}
