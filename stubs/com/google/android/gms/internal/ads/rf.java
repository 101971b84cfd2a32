// Stand-in for the ads SDK's callback interface passed to il.A2 and il.H3; callers use no
// methods of it, only A5 to get one from a binder.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public interface rf extends IInterface {
    /**
     * Null for null, the local object when the binder holds one, else a proxy for the binder.
     */
    static rf A5(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.internal.ads.rf");
        if (local instanceof rf) {
            return (rf) local;
        }
        return () -> binder;
    }
}
