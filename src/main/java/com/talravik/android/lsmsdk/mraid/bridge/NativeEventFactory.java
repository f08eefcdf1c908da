/*
 * Turns an event name into a NativeEvent by reflection, building the class name
 * MRAIDNative<Name>Event and calling its public no-argument constructor.
 */
package com.talravik.android.lsmsdk.mraid.bridge;

import java.util.Locale;

public class NativeEventFactory {

    public static NativeEvent create(String name) {
        String eventName = name.toLowerCase(Locale.US);
        NativeEvent event = null;

        // For example, "OPEN" becomes "open", then "Open", then MRAIDNativeOpenEvent. An empty
        // name throws from charAt(0), because this line is outside the try.
        eventName = String.valueOf(Character.toUpperCase(eventName.charAt(0))) + eventName.substring(1);
        String eventClassName = "com.talravik.android.lsmsdk.mraid.events.MRAIDNative" + eventName + "Event";
        try {
            event = (NativeEvent) Class.forName(eventClassName).getConstructor().newInstance();
        } catch (Exception e) {
            // unknown or unusable event names yield null
        }

        return event;
    }

}
