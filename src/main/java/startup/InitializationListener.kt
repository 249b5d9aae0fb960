package startup

import android.util.Log
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * Called once the ads SDK has started; logs the state of each of its adapters.
 */
class InitializationListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        Log.d("MobileAds", "Initialization complete: ${status.adapterStatusMap.size} adapters.")
        status.adapterStatusMap.forEach { (name, adapterStatus) ->
            Log.d("MobileAds", "Adapter $name: ${adapterStatus.initializationState} (${adapterStatus.description})")
        }
    }
}
