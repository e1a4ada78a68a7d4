// Stand-in for the Wear OS message layer (play-services-wearable): the watch is a device that is not here, so
// this is a plain in-process link that hands each message to the other side in the same process.
// Two nodes, told apart by the Context of the caller's GoogleApiClient: "phone" (the app's WearableListenerService)
// and "watch" (everything else, e.g. the watch activity).
// A message for the phone goes to each running listener service on the sender's thread; while none runs it waits and
// the service is started (action MESSAGE_RECEIVED in the app's own package), which gets it on the main thread after
// its onCreate. A message for the watch goes to each added MessageListener on the main thread.
// Wearable.API's client (Client) has nothing to bind to: it needs no Play services and reports itself connected as
// soon as its GoogleApiClient's looper runs.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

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

    static String sideOf(GoogleApiClient client) {
        return client.getContext() instanceof WearableListenerService ? PHONE : WATCH;
    }

    static void attach(final WearableListenerService service) {
        final List<MessageEvent> queued;
        synchronized (InProcessLink.class) {
            services.add(service);
            queued = new ArrayList<>(waiting);
            waiting.clear();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MessageEvent event : queued) {
                    service.onMessageReceived(event);
                }
            }
        });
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
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            Event event = new Event(path, data, sideOf(client));
            Status status = Status.RESULT_SUCCESS;
            if (PHONE.equals(nodeId)) {
                toPhone(client.getContext(), event);
            } else if (WATCH.equals(nodeId)) {
                toWatch(event);
            } else {
                status = new Status(TARGET_NODE_NOT_CONNECTED);
            }
            final Status sent = status;
            // The result is complete at once with its status already set, while the Wearable API
            // completes it only after the message has been handed to the Play services layer.
            return PendingResults.immediatePendingResult((SendMessageResult) new SendMessageResult() {
                public Status getStatus() {
                    return sent;
                }
            });
        }

        public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
            synchronized (InProcessLink.class) {
                listeners.add(listener);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
            synchronized (InProcessLink.class) {
                listeners.remove(listener);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    static final class Nodes implements NodeApi {
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            // The other side is always listed as connected here, even when nothing of it runs,
            // unlike the Wearable API, whose list holds only nodes that are really connected and
            // can be empty.
            final String other = PHONE.equals(sideOf(client)) ? WATCH : PHONE;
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

    static final class ClientBuilder extends Api.AbstractClientBuilder<Client, Api.ApiOptions.NoOptions> {
        @Override
        public Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
            // The connection-failed listener, settings and options are dropped, since this client
            // never fails to connect, unlike a real Play services client, which can report a
            // failed connection through that listener.
            return new Client(looper, callbacks);
        }
    }

    /** Like the real clients, it reports on the GoogleApiClient's looper (connect runs on a worker thread). */
    static final class Client implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private volatile boolean connected;

        Client(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    callbacks.onConnected(null);
                }
            });
        }

        public void disconnect() {
            connected = false;
        }

        public void disconnect(String reason) {
            connected = false;
        }

        public boolean isConnected() {
            return connected;
        }

        /**
         * Stays false between connect and the posted run that sets connected, unlike
         * BaseGmsClient, which reports connecting during that time.
         */
        public boolean isConnecting() {
            return false;
        }

        public boolean requiresGooglePlayServices() {
            return false;
        }

        public boolean requiresSignIn() {
            return false;
        }

        public boolean requiresAccount() {
            return false;
        }

        public boolean providesSignIn() {
            return false;
        }

        public void onUserSignOut(BaseGmsClient.SignOutCallbacks signOut) {
            signOut.onSignOutComplete();
        }

        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        public int getMinApkVersion() {
            return 0;
        }

        public Intent getSignInIntent() {
            return null;
        }

        public IBinder getServiceBrokerBinder() {
            return null;
        }

        public String getEndpointPackageName() {
            return null;
        }

        public String getLastDisconnectMessage() {
            return null;
        }

        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
