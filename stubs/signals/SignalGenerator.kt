// Stand-in for the Google ads SDK's signal generator (not served): it counts its web view starts.
package signals

import com.google.android.gms.internal.ads.zzdtk
import com.google.android.gms.internal.ads.zzdtu
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class SignalGenerator {
    val eventLogger = zzdtu()
    val eventSource = zzdtk()
    val retryCount = AtomicInteger()
    val initialized = AtomicBoolean()
    val webViewStarts = AtomicInteger()

    fun initializeWebView() {
        webViewStarts.incrementAndGet()
    }
}
