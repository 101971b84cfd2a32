// Stand-in for the ads SDK type whose int value ll1 stores; callers only read that value.
package com.google.android.gms.internal.ads;

public interface r72 {
    int a();
}
