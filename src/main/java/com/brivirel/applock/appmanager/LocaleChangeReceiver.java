package com.brivirel.applock.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// этот получятель применяется для того чтобы когда меняется локаль на устройтсве, то произоидл refresh таблицы
public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands the work to the service because onReceive runs on the main thread and must return
        // quickly.
        LocaleChangeHandleIntentService.start(context, intent);
    }
}
