// Stand-in for ll1's parcel creator: reads back the safe-parcel format written by
// com.google.android.gms.common.internal.l.c.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

public class kl1 implements Parcelable.Creator<ll1> {
    /**
     * Fields may come in any order; unknown ids are skipped by their size.
     */
    @Override
    public ll1 createFromParcel(Parcel parcel) {
        int length = parcel.readInt();
        int end = parcel.dataPosition() + length;
        int first = 0;
        int second = 0;
        int fifth = 0;
        String third = null;
        String fourth = null;
        while (parcel.dataPosition() < end) {
            int id = parcel.readInt();
            int size = parcel.readInt();
            int next = parcel.dataPosition() + size;
            switch (id) {
                case 1:
                    first = parcel.readInt();
                    break;
                case 2:
                    second = parcel.readInt();
                    break;
                case 3:
                    third = parcel.readString();
                    break;
                case 4:
                    fourth = parcel.readString();
                    break;
                case 5:
                    fifth = parcel.readInt();
                    break;
            }
            parcel.setDataPosition(next);
        }
        parcel.setDataPosition(end);
        return new ll1(first, second, fifth, third, fourth);
    }

    @Override
    public ll1[] newArray(int size) {
        return new ll1[size];
    }
}
