/*
 * Stand-in for the in-app billing helper (the store's billing service is not rebuilt here): hands
 * the store's "purchases updated" broadcast on to its listener.
 */
package irrd.walktimer.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Throws on null listener, unlike upstream.
        listener.receivedBroadcast();
    }
}
