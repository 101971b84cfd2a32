// Stand-in for the ads SDK's signal generator interface: the calls ll dispatches to.
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.os.IInterface;

import java.util.List;

public interface il extends IInterface {
    void Z0(b.a.a.a.b.a_2 wrapper, ol request, hl callback);

    void p4(b.a.a.a.b.a_2 wrapper);

    b.a.a.a.b.a_2 S3(b.a.a.a.b.a_2 first, b.a.a.a.b.a_2 second);

    b.a.a.a.b.a_2 b0(b.a.a.a.b.a_2 wrapper);

    void A2(List<Uri> uris, b.a.a.a.b.a_2 wrapper, rf callback);

    void H3(List<Uri> uris, b.a.a.a.b.a_2 wrapper, rf callback);

    void w4(yf request);
}
