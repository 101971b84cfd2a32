// Stand-in for a request parcelable of the ads SDK; callers read no fields, so it carries none.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

public class ol implements Parcelable {
    public static final Parcelable.Creator<ol> CREATOR = new Parcelable.Creator<ol>() {
        @Override
        public ol createFromParcel(Parcel parcel) {
            return new ol();
        }

        @Override
        public ol[] newArray(int size) {
            return new ol[size];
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
