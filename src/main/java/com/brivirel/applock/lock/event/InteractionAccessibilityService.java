/*
 * An accessibility service that forwards each received event to LockCoreBackgroundService as a
 * ProcessAppear message. onCreate binds to that service, and the connection callbacks keep the
 * messenger and the connected flag in step. Each connect or disconnect is announced through a
 * local broadcast built by ConnectionReceiver. Events that arrive before the bind completes, or
 * after it ends, are dropped, not queued.
 */
package com.brivirel.applock.lock.event;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.accessibility.AccessibilityEvent;

import com.brivirel.applock.lock.LockCoreBackgroundService;
import com.brivirel.applock.lock.ProcessAppear;

import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class InteractionAccessibilityService extends AccessibilityService {

    /**
     * Used only to format the event time for the debug log.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Set only by the connection callbacks and onDestroy; together with messenger it decides
     * whether a message is sent.
     */
    private boolean connected;
    private Messenger messenger;

    public InteractionAccessibilityService() {
        Timber.d("constr");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event != null) {

            CharSequence cName = event.getClassName();

            // Null class or package names become empty strings, so ProcessAppear gets non-null
            // text.
            if (cName == null) {
                cName = "";
            }

            CharSequence pkgName = event.getPackageName();

            if (pkgName == null) {
                pkgName = "";
            }
            long time = event.getEventTime();
            Date date = new Date(time);
            Timber.d("t: %s pkg: %s cName: %s", dateFormat.format(date), pkgName, cName);

            // date.getTime() equals the raw event time, so the timestamp passes through unchanged.
            ProcessAppear processAppear = new ProcessAppear(pkgName.toString(), cName.toString(), date.getTime());

            Message message = Message.obtain();
            // process appearance reported by accessibility events
            message.what = 4;
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_process_appear", processAppear);
            message.setData(bundle);

            // A send failure is only logged, and the message is not retried.
            if (connected && messenger != null) {
                try {
                    messenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
        Timber.d("onInterrupt");
    }

    /**
     * Connection to relate service to pass all procces
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Timber.d("onServiceConnected");
            connected = true;
            messenger = new Messenger(service);

            Intent intent = ConnectionReceiver.createConnectionIntent(true);
            // Only receivers registered on LocalBroadcastManager in this process see this
            // broadcast.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Timber.d("onServiceDisconnected");
            connected = false;
            messenger = null;

            Intent intent = ConnectionReceiver.createConnectionIntent(false);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");
        // BIND_AUTO_CREATE starts LockCoreBackgroundService if it is not already running.
        bindService(new Intent(this, LockCoreBackgroundService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {

        // onServiceDisconnected does not fire on a normal unbind, so the disconnected state and
        // its broadcast are set here before unbinding.
        connected = false;
        messenger = null;

        Intent intent = ConnectionReceiver.createConnectionIntent(false);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        super.onDestroy();
        Timber.d("onDestroy");
        unbindService(serviceConnection);
    }

}
