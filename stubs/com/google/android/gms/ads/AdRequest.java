// Stand-in for the ads SDK's ad request: carries no options, since there is no ad server to
// send them to.
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code reported when no ad could be served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
