/*
 * Holds one campaign's rules and messages and carries them between components as a Parcelable, in
 * an intent extra or a handler message bundle. The parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, so a field added to one must go into the other at the same
 * place. The four enums travel as serializables, and the messages as a typed list rebuilt through
 * CampainMessage.CREATOR.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One campaign from get_data, with its rules and its messages (instances).
 */
class CampainHolder implements Parcelable {
    int id;
    int days;
    int runs;
    int eventNum;
    int everyRuns;
    int matchRunsExactly;
    int eachUpdate;
    int defaultStarsCount;
    int orientationPortrait;
    int orientationLandscape;
    // Seconds
    long dateStart;
    long dateEnd;
    String promotionKey;
    String packageName;
    MessageType campaignType;
    ShowFrequency visibility;
    DisplayMode mode;
    SortOrder sort;
    ArrayList<CampainMessage> messages = new ArrayList<CampainMessage>();

    public CampainHolder() {
    }

    /**
     * True when the campaign names a package, which must then be installed for it to show.
     */
    public boolean isPackageFiltered() {
        // An empty string counts as no package, the same as null.
        return packageName != null && packageName.length() > 0;
    }

    protected CampainHolder(Parcel in) {
        id = in.readInt();
        days = in.readInt();
        runs = in.readInt();
        eventNum = in.readInt();
        everyRuns = in.readInt();
        matchRunsExactly = in.readInt();
        eachUpdate = in.readInt();
        defaultStarsCount = in.readInt();
        orientationPortrait = in.readInt();
        orientationLandscape = in.readInt();
        dateStart = in.readLong();
        dateEnd = in.readLong();
        promotionKey = in.readString();
        packageName = in.readString();
        // The enums come back as whatever was written, null included.
        campaignType = (MessageType) in.readSerializable();
        visibility = (ShowFrequency) in.readSerializable();
        mode = (DisplayMode) in.readSerializable();
        sort = (SortOrder) in.readSerializable();
        // This replaces the list made by the field initializer. It comes back null when a null
        // list was written.
        messages = in.createTypedArrayList(CampainMessage.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(days);
        dest.writeInt(runs);
        dest.writeInt(eventNum);
        dest.writeInt(everyRuns);
        dest.writeInt(matchRunsExactly);
        dest.writeInt(eachUpdate);
        dest.writeInt(defaultStarsCount);
        dest.writeInt(orientationPortrait);
        dest.writeInt(orientationLandscape);
        dest.writeLong(dateStart);
        dest.writeLong(dateEnd);
        dest.writeString(promotionKey);
        dest.writeString(packageName);
        // writeSerializable stores each enum with its class name, so these four take more room
        // than the ints and must be read back with the matching casts.
        dest.writeSerializable(campaignType);
        dest.writeSerializable(visibility);
        dest.writeSerializable(mode);
        dest.writeSerializable(sort);
        // writeTypedList writes each message through its own writeToParcel, so CampainMessage must
        // keep its order too.
        dest.writeTypedList(messages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild the object from a parcel.
     */
    public static final Creator<CampainHolder> CREATOR = new Creator<CampainHolder>() {
        @Override
        public CampainHolder createFromParcel(Parcel in) {
            return new CampainHolder(in);
        }

        @Override
        public CampainHolder[] newArray(int size) {
            return new CampainHolder[size];
        }
    };
}
