// Stand-in for the ads SDK's binder base: a Binder that answers for one interface descriptor
// and hands incoming transactions to z5.
package com.google.android.gms.internal.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class z72 extends Binder implements IInterface {
    protected z72(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (z5(code, data, reply, flags)) {
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    protected abstract boolean z5(int code, Parcel data, Parcel reply, int flags);
}
