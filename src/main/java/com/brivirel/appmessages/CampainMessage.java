/*
 * Holds one message of a campaign and travels as a Parcelable along with it. MessageActivity reads
 * isImage to choose between the image screen and a dialog, isPortrait to choose which image holder
 * to show, and the labels and rightButtonUrl for its buttons. The parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One instance of a campaign: the texts in one language and its optional images.
 */
class CampainMessage implements Parcelable {
    int id;
    String title;
    String text;
    String closeButtonLabel;
    String actionButtonLabel;
    String languageCode;
    String rightButtonUrl;
    CampainImageHolder portraitImage;
    CampainImageHolder landscapeImage;
    boolean isImage;
    // Which of the two images was cached for display
    boolean isPortrait;

    public CampainMessage() {
    }

    protected CampainMessage(Parcel in) {
        id = in.readInt();
        title = in.readString();
        text = in.readString();
        closeButtonLabel = in.readString();
        actionButtonLabel = in.readString();
        languageCode = in.readString();
        rightButtonUrl = in.readString();
        // writeParcelable also stores the class name, so either image may be null and then comes
        // back null. The class loader is needed to find that class on reading.
        portraitImage = in.readParcelable(CampainImageHolder.class.getClassLoader());
        landscapeImage = in.readParcelable(CampainImageHolder.class.getClassLoader());
        // Each boolean travels as one byte, 1 for true, and any nonzero byte reads back as true.
        isImage = in.readByte() != 0;
        isPortrait = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(closeButtonLabel);
        dest.writeString(actionButtonLabel);
        dest.writeString(languageCode);
        dest.writeString(rightButtonUrl);
        dest.writeParcelable(portraitImage, flags);
        dest.writeParcelable(landscapeImage, flags);
        // The bytes are written last and in this order, to match the reads.
        dest.writeByte((byte) (isImage ? 1 : 0));
        dest.writeByte((byte) (isPortrait ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CampainMessage> CREATOR = new Creator<CampainMessage>() {
        @Override
        public CampainMessage createFromParcel(Parcel in) {
            return new CampainMessage(in);
        }

        @Override
        public CampainMessage[] newArray(int size) {
            return new CampainMessage[size];
        }
    };
}
