// Stand-in for the Wear OS message layer (play-services-wearable): the watch is a device that is not here, so
// this is a plain in-process link that hands each message to the other side in the same process.
// Two nodes: "phone" (the app's WearableListenerService) and "watch" (everything else, e.g. the watch activity).
// A message for the phone goes to each running listener service on the sender's thread; while none runs it waits and
// the service is started (action MESSAGE_RECEIVED in the app's own package). A message for the watch goes to each
// added MessageListener on the main thread.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class InProcessLink {
    static final String PHONE = "phone";
    static final String WATCH = "watch";
    static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";
    /** The real code for a send to a node that is not connected. */
    static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private static final List<WearableListenerService> services = new ArrayList<>();
    private static final List<MessageEvent> waiting = new ArrayList<>();
    private static final List<MessageApi.MessageListener> listeners = new ArrayList<>();

    private InProcessLink() {
    }

    static String sideOf(Context context) {
        return context instanceof WearableListenerService ? PHONE : WATCH;
    }

    static void attach(WearableListenerService service) {
        List<MessageEvent> queued;
        synchronized (InProcessLink.class) {
            services.add(service);
            queued = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (MessageEvent event : queued) {
            service.onMessageReceived(event);
        }
    }

    static synchronized void detach(WearableListenerService service) {
        services.remove(service);
    }

    static void toPhone(Context context, final MessageEvent event) {
        WearableListenerService[] targets;
        synchronized (InProcessLink.class) {
            if (services.isEmpty()) {
                waiting.add(event);
                context.startService(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName()));
                return;
            }
            targets = services.toArray(new WearableListenerService[0]);
        }
        for (WearableListenerService service : targets) {
            service.onMessageReceived(event);
        }
    }

    static void toWatch(final MessageEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MessageApi.MessageListener[] targets;
                synchronized (InProcessLink.class) {
                    targets = listeners.toArray(new MessageApi.MessageListener[0]);
                }
                for (MessageApi.MessageListener listener : targets) {
                    listener.onMessageReceived(event);
                }
            }
        });
    }

    static final class Event implements MessageEvent {
        private final String path;
        private final byte[] data;
        private final String source;

        Event(String path, byte[] data, String source) {
            this.path = path;
            this.data = data == null ? new byte[0] : data;
            this.source = source;
        }

        public String getPath() {
            return path;
        }

        public byte[] getData() {
            return data;
        }

        public String getSourceNodeId() {
            return source;
        }
    }

    static final class Messages implements MessageApi {
        public PendingResult<SendMessageResult> sendMessage(Context context, String nodeId, String path, byte[] data) {
            Event event = new Event(path, data, sideOf(context));
            Status status = Status.RESULT_SUCCESS;
            if (PHONE.equals(nodeId)) {
                toPhone(context, event);
            } else if (WATCH.equals(nodeId)) {
                toWatch(event);
            } else {
                status = new Status(TARGET_NODE_NOT_CONNECTED);
            }
            final Status sent = status;
            return PendingResults.immediatePendingResult((SendMessageResult) new SendMessageResult() {
                public Status getStatus() {
                    return sent;
                }
            });
        }

        public void addListener(Context context, MessageListener listener) {
            synchronized (InProcessLink.class) {
                listeners.add(listener);
            }
        }

        public void removeListener(Context context, MessageListener listener) {
            synchronized (InProcessLink.class) {
                listeners.remove(listener);
            }
        }
    }

    static final class Nodes implements NodeApi {
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(Context context) {
            final String other = PHONE.equals(sideOf(context)) ? WATCH : PHONE;
            return PendingResults.immediatePendingResult((GetConnectedNodesResult) new GetConnectedNodesResult() {
                public List<Node> getNodes() {
                    return Collections.<Node>singletonList(new Node() {
                        public String getId() {
                            return other;
                        }
                    });
                }

                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }
    }
}
