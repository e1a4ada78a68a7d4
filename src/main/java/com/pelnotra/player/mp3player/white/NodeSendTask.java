/*
 * Runs off the UI thread to send one text message to every node id the activity reports, one send
 * per node, stopping early once the task is cancelled.
 */
package com.pelnotra.player.mp3player.white;

import android.os.AsyncTask;

final class NodeSendTask extends AsyncTask{
    final MainActivity activity;

    private NodeSendTask(final MainActivity activity1)
    {
        activity = activity1;
    }

    NodeSendTask(final MainActivity activity1, byte marker)
    {
        this(activity1);
    }

    protected final Object doInBackground(Object params[])
    {
        // Only the first argument is sent, and params must really be a String array or this cast
        // throws.
        String[] args = (String[])params;
        if(!isCancelled())
        {
            String message = String.valueOf(args[0]);
            String as[] = MainActivity.getNodeIds(activity);
            int i = as.length;
            int j = 0;
            do
            {
                if(j >= i)
                {
                    break;
                }
                String s = as[j];
                // Checked before each send so that a cancel skips the remaining nodes; an empty id
                // list sends nothing.
                if(isCancelled())
                {
                    break;
                }
                MainActivity.sendMessageToNode(activity, s, message);
                j++;
            } while(true);
        }
        return null;
    }

}
