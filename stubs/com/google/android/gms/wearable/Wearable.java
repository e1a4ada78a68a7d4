// Stand-in for the Wear OS message layer (play-services-wearable): the watch is a device that is not here, so
// this is a plain in-process link that hands each message to the other side in the same process (InProcessLink).
package com.google.android.gms.wearable;

public class Wearable {
    public static final MessageApi MessageApi = new InProcessLink.Messages();
    public static final NodeApi NodeApi = new InProcessLink.Nodes();

    private Wearable() {
    }
}
