// Stand-in for the Wear OS message layer (play-services-wearable): the watch is a device that is not here, so
// this is a plain in-process link that hands each message to the other side in the same process (InProcessLink).
// API is the real kind of Api for GoogleApiClient.Builder.addApi; its client is the link's own (InProcessLink.Client).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<>("Wearable.API", new InProcessLink.ClientBuilder(), new Api.ClientKey<InProcessLink.Client>());
    public static final MessageApi MessageApi = new InProcessLink.Messages();
    public static final NodeApi NodeApi = new InProcessLink.Nodes();

    private Wearable() {
    }
}
