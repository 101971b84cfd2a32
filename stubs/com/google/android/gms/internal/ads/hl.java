// Stand-in for the ads SDK's ISignalCallback interface; callers use no methods of it.
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface hl extends IInterface {
}
