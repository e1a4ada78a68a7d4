/*
 * Result callback for wearable message sends; the constructor keeps nothing from its argument.
 */
package app.mediautil;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.pelnotra.player.mp3player.white.vearser;

public class SendMessageCallback implements ResultCallback {
    public SendMessageCallback(vearser vearser) {}

    @Override
    public void onResult(Result result) {
        // The cast requires a MessageApi.SendMessageResult; any other Result type throws
        // ClassCastException.
        if (!((MessageApi.SendMessageResult) result).getStatus().isSuccess()) {
            ((MessageApi.SendMessageResult) result).getStatus().getStatusCode();
        }
    }
}
