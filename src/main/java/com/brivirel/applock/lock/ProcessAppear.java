/*
 * Parcelable record of one foreground appearance: package name, class name and time. It travels in
 * a Message bundle to ProcessAppearHandler. Equality and hash use the package name alone, which
 * lets the handler treat two appearances of the same package as a repeat.
 */
package com.brivirel.applock.lock;

import android.os.Parcel;
import android.os.Parcelable;

public class ProcessAppear implements Parcelable {

    /**
     * Empty-package marker that ProcessAppearHandler filters out before dispatch.
     */
    public static final ProcessAppear EMPTY = new ProcessAppear("", "", 0);
    public static final ProcessAppear SCREEN_LOCK_PROCESS = new ProcessAppear("com.android.screenlock", "", 0);
    public static final ProcessAppear ADS_PROCESS = new ProcessAppear("com.brivirel.applock.ads", "com.mopub.mobileads.MoPubActivity", 0);

    private final String packageName;
    private String className;
    /**
     * Carried through the parcel but ignored by equality.
     */
    private final long appearTime;

    public ProcessAppear(String packageName, String className, long appearTime) {
        this.packageName = packageName;
        this.className = className;
        this.appearTime = appearTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor: package, class, then time.
        dest.writeString(this.packageName);
        dest.writeString(this.className);
        dest.writeLong(this.appearTime);
    }

    protected ProcessAppear(Parcel in) {
        this.packageName = in.readString();
        this.className = in.readString();
        this.appearTime = in.readLong();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProcessAppear)) return false;

        ProcessAppear an = (ProcessAppear) o;

        // Class name and time are ignored, so com.x with any activity equals com.x.
        return packageName.equals(an.packageName);

    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    public static final Parcelable.Creator<ProcessAppear> CREATOR = new Parcelable.Creator<ProcessAppear>() {
        @Override
        public ProcessAppear createFromParcel(Parcel source) {
            return new ProcessAppear(source);
        }

        @Override
        public ProcessAppear[] newArray(int size) {
            return new ProcessAppear[size];
        }
    };

    @Override
    public String toString() {
        return "AppAppear{" +
                "mPackageName='" + packageName + '\'' +
                ", mClassName='" + className + '\'' +
                ", mAppearTime=" + appearTime +
                '}';
    }
}
