// Stand-in for the Wear OS message layer (play-services-wearable): the watch is a device that is not here, so
// this is a plain in-process link that hands each message to the other side in the same process (InProcessLink).
// A started service: it joins the link in onCreate and leaves in onDestroy; the messages that waited for it come
// after onCreate, on the main thread, as the real service gets them.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        InProcessLink.attach(this);
    }

    @Override
    public void onDestroy() {
        InProcessLink.detach(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
