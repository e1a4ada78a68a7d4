/*
 * Receives the Mobile Ads SDK's initialization-complete callback and does nothing with the status
 * it is given.
 */
package audio;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdInitListener implements OnInitializationCompleteListener {

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }


}
