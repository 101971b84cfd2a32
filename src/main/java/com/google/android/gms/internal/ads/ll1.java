/*
 * Parcelable holder of three ints and two strings; writeToParcel emits them under field ids 1 to
 * 5, between the c.a and c.b calls.
 */
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.l.c;

public final class ll1 extends com.google.android.gms.common.internal.l.a_2 {
    public static final Parcelable.Creator<ll1> CREATOR = new kl1();

    private final int e;

    private final int f;

    private final String g;

    private final String h;
    private final int i;

    ll1(int i, int i2, int i3, String str, String str2) {
        this.e = i;
        this.f = i2;
        this.g = str;
        this.h = str2;
        this.i = i3;
    }

    /**
     * Fixes e at 1 and takes i from r72.a(). The delegated constructor's third int goes into field
     * i, which is written last as id 5.
     */
    public ll1(int i, r72 r72, String str, String str2) {
        this(1, i, r72.a(), str, str2);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = c.a(parcel);
        c.h(parcel, 1, this.e);
        c.h(parcel, 2, this.f);
        c.l(parcel, 3, this.g, false);
        c.l(parcel, 4, this.h, false);
        c.h(parcel, 5, this.i);
        c.b(parcel, header);
    }
}
