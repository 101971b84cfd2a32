// Stand-in for the Play services safe-parcel writer. Format: an object is an int length followed
// by its fields; a field is an int id, an int payload size, then the payload.
package com.google.android.gms.common.internal.l;

import android.os.Parcel;

public class c {
    /**
     * Writes a length placeholder and returns its position, for b to fill in.
     */
    public static int a(Parcel parcel) {
        int header = parcel.dataPosition();
        parcel.writeInt(0);
        return header;
    }

    public static void h(Parcel parcel, int id, int value) {
        // Id and size take two ints here, unlike the Play services writer, which packs them into
        // one int, with the size in the high 16 bits.
        parcel.writeInt(id);
        parcel.writeInt(4);
        parcel.writeInt(value);
    }

    /**
     * A null value is skipped unless writeNull is set, in which case it is written as a null string.
     */
    public static void l(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        parcel.writeInt(id);
        int sizePosition = a(parcel);
        parcel.writeString(value);
        b(parcel, sizePosition);
    }

    /**
     * Fills in the length written by a with the number of bytes after it.
     */
    public static void b(Parcel parcel, int header) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(header);
        parcel.writeInt(end - header - 4);
        parcel.setDataPosition(end);
    }
}
