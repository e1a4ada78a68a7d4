// Stand-in for the Google Mobile Ads SDK, which is not available here: loads no ad.
package com.google.android.gms.ads.initialization;

/**
 * The state of the ad network adapters after start-up. There are none here.
 */
public interface InitializationStatus {
}
