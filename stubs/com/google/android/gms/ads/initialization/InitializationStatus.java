// Stand-in for the ads SDK's initialization result: callers read nothing from it.
package com.google.android.gms.ads.initialization;

/**
 * Unlike the SDK's, this has no getAdapterStatusMap.
 */
public interface InitializationStatus {
}
