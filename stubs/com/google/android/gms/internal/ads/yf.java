// Stand-in for a request parcelable of the ads SDK; callers read no fields, so it carries none.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

public class yf implements Parcelable {
    public static final Parcelable.Creator<yf> CREATOR = new Parcelable.Creator<yf>() {
        @Override
        public yf createFromParcel(Parcel parcel) {
            return new yf();
        }

        @Override
        public yf[] newArray(int size) {
            return new yf[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
