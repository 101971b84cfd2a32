// Stand-in for the ads SDK's ISignalCallback proxy: wraps a binder from another process.
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public class jl implements hl {
    private final IBinder binder;

    public jl(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
