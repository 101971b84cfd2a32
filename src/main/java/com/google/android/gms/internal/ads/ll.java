/*
 * Decodes incoming transactions for the ISignalGenerator interface descriptor passed to the
 * superclass. z5 picks a branch by transaction code, reads that branch's arguments from the
 * request parcel in a fixed order, and passes them to the abstract methods a subclass supplies.
 * Codes 3 and 4 also write the returned wrapper into the reply. Codes 1, 2 and 5 to 7 write only
 * the no-exception marker, and any other code returns false without touching the reply.
 */
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class ll extends z72 implements il {
    public ll() {
        super("com.google.android.gms.ads.internal.signals.ISignalGenerator");
    }

    @Override
    protected final boolean z5(int i, Parcel parcel, Parcel parcel2, int i2) {
        hl callback;
        // Arguments must be read in the exact order the sender wrote them: the wrapper binder,
        // then the ol parcelable, then the callback binder. Reordering these reads would misalign
        // every later value.
        if (i == 1) {
            b.a.a.a.b.a_2 wrapper = b.a.a.a.b.a_2.a_3.i0(parcel.readStrongBinder());
            ol request = y72.b(parcel, ol.CREATOR);
            IBinder readStrongBinder = parcel.readStrongBinder();
            if (readStrongBinder == null) {
                callback = null;
            } else {
                // A callback that lives in this process is used directly. A binder from another
                // process has no local interface, so it is wrapped in a new jl instead.
                IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.signals.ISignalCallback");
                callback = queryLocalInterface instanceof hl ? (hl) queryLocalInterface : new jl(readStrongBinder);
            }
            Z0(wrapper, request, callback);
        } else if (i == 2) {
            p4(b.a.a.a.b.a_2.a_3.i0(parcel.readStrongBinder()));
        } else if (i != 3) {
            if (i != 4) {
                switch (i) {
                    case 5:
                        A2(parcel.createTypedArrayList(Uri.CREATOR), b.a.a.a.b.a_2.a_3.i0(parcel.readStrongBinder()), rf.A5(parcel.readStrongBinder()));
                        break;
                    case 6:
                        H3(parcel.createTypedArrayList(Uri.CREATOR), b.a.a.a.b.a_2.a_3.i0(parcel.readStrongBinder()), rf.A5(parcel.readStrongBinder()));
                        break;
                    case 7:
                        w4(y72.b(parcel, yf.CREATOR));
                        break;
                    default:
                        return false;
                }
            } else {
                b.a.a.a.b.a_2 result = b0(b.a.a.a.b.a_2.a_3.i0(parcel.readStrongBinder()));
                parcel2.writeNoException();
                y72.c(parcel2, result);
                return true;
            }
        } else {
            b.a.a.a.b.a_2 result = S3(b.a.a.a.b.a_2.a_3.i0(parcel.readStrongBinder()), b.a.a.a.b.a_2.a_3.i0(parcel.readStrongBinder()));
            parcel2.writeNoException();
            y72.c(parcel2, result);
            return true;
        }
        parcel2.writeNoException();
        return true;
    }
}
