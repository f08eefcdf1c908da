/*
 * Parcelable wrapper around a single int state, so the event can be written to a Parcel and
 * rebuilt from one. writeToParcel writes the int, and CREATOR rebuilds the event through the
 * protected Parcel constructor, which reads it back, so the write order and the read order must
 * stay the same.
 */
package com.brivirel.applock.event;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenStateChangeEvent implements Parcelable {

    private int state;

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
    }

    protected ScreenStateChangeEvent(Parcel in) {
        this.state = in.readInt();
    }



    public static final Parcelable.Creator<ScreenStateChangeEvent> CREATOR = new Parcelable.Creator<ScreenStateChangeEvent>()
    {
        @Override
        public ScreenStateChangeEvent createFromParcel(Parcel source) {
            return createEvent(source);
        }

        @Override
        public ScreenStateChangeEvent[] newArray(int size) {
            return createArray(size);
        }

        public ScreenStateChangeEvent createEvent(Parcel in)
        {
            return new ScreenStateChangeEvent(in);
        }

        public ScreenStateChangeEvent[] createArray(int size) {
            return new ScreenStateChangeEvent[size];
        }
    };
}
