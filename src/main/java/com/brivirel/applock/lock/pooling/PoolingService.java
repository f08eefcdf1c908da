/*
 * A service that runs ForegroundPoller on its worker thread and relays each polled ProcessAppear
 * to LockCoreBackgroundService over a Messenger. onCreate binds to the core service, registers for
 * lock-state broadcasts and queues the first poll. Lock-state changes pause or resume the poll
 * loop. onDestroy clears pending polls and releases both the binding and the receiver. Messages go
 * out only while the binding is live, so polls that run before it connects are dropped.
 */
package com.brivirel.applock.lock.pooling;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.util.UsageAccessChecker;
import com.brivirel.applock.lock.LockCoreBackgroundService;
import com.brivirel.applock.lock.LockStateListener;
import com.brivirel.applock.lock.ProcessAppear;
import com.brivirel.applock.lock.LockStateReceiver;
import com.brivirel.applock.notification.NotificationHelper;
import com.brivirel.applock.notification.NotificationType;
import com.brivirel.applock.tool.WorkerService;

import timber.log.Timber;

public class PoolingService extends WorkerService implements LockStateListener {

    private Messenger messenger;
    private LockStateReceiver receiver;
    private boolean connected;
    private ForegroundPoller poller;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients cannot talk to this service by binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");
        poller = new ForegroundPoller(this);
        // The first poll is queued before bindService, so its result may be dropped if the
        // connection is not up yet.
        getWorkerHandler().post(poller);

        bindService(new Intent(this, LockCoreBackgroundService.class), serviceConnection, BIND_AUTO_CREATE);
        receiver = new LockStateReceiver(this);
        registerReceiver(receiver, LockStateReceiver.INTENT_FILTER);

        // Shows the urgent notice only when usage access is missing on Lollipop or later and a
        // secret answer has been stored.
        if (!UsageAccessChecker.isUsageAccessGranted(getApplicationContext())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !TextUtils.isEmpty(AppPreferences.getInstance().getSecretAnswer())) {
            new NotificationHelper(getApplicationContext()).show(NotificationType.ACCESSIBILITY_DISABLED_URGENT, null);
        }
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        // Clearing all callbacks removes the queued poller, so it does not run on a destroyed
        // service.
        getWorkerHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
        getWorkerHandler().removeCallbacksAndMessages(null);
        unbindService(serviceConnection);
        unregisterReceiver(receiver);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Timber.d("onServiceConnected");
            connected = true;
            messenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Timber.d("onServiceDisconnected");
            connected = false;
            messenger = null;
        }
    };

    @Override
    protected Handler.Callback createCallback() {
        return null;
    }

    public void sendProcessAppear(ProcessAppear processAppear) {
        Message message = Message.obtain();
        // process appearance obtained by polling
        message.what = 13;
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_process_appear", processAppear);
        message.setData(bundle);

        // A send while disconnected is dropped, and a RemoteException is only logged.
        if (connected && messenger != null) {
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLockStateChanged(int lockState) {
        Timber.d("screenStateChanged %d", lockState);
        switch (lockState) {
            case 0:
                // resume polling
                getWorkerHandler().post(poller);
                break;
            case 2:
                // stop polling
                getWorkerHandler().removeCallbacksAndMessages(null);
                // After polling stops, a screen-lock appearance is sent explicitly, so the core
                // service learns of the locked state without waiting for a poll.
                sendProcessAppear(ProcessAppear.SCREEN_LOCK_PROCESS);
                break;
            default:
                break;
        }
    }
}
