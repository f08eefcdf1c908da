/*
 * Carries one image's orientation, MIME type and URL as a Parcelable. The parcel constructor reads
 * the three strings in the order writeToParcel writes them.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a campaign message (PORTRAIT or LANDSCAPE).
 */
class CampainImageHolder implements Parcelable {
    String orientation;
    String mimeType;
    /**
     * MessageActivity passes this URL to ImageCache to load the bitmap that was cached for it.
     */
    String imageUrl;

    public CampainImageHolder() {
    }

    protected CampainImageHolder(Parcel in) {
        orientation = in.readString();
        mimeType = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orientation);
        dest.writeString(mimeType);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Found by name when a CampainMessage reads its image holders back.
     */
    public static final Creator<CampainImageHolder> CREATOR = new Creator<CampainImageHolder>() {
        @Override
        public CampainImageHolder createFromParcel(Parcel in) {
            return new CampainImageHolder(in);
        }

        @Override
        public CampainImageHolder[] newArray(int size) {
            return new CampainImageHolder[size];
        }
    };
}
