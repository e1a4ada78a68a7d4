// Stand-in for the Google Mobile Ads SDK, which is not available here: loads no ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner view; see BaseAdView.
 */
public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
