// Replacement for the NTP time library the app calls as ntp.NtpTime (no registry serves it): asks an NTP
// server through commons-net's NTPUDPClient and keeps the server's time against the monotonic clock.
// The server is named by the system property or default shared preference "ntp.host" ("host" or
// "host:port"); without one it asks localhost, so runs and tests ask a server on this machine.
package ntp

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.net.InetAddress
import java.time.Duration
import java.util.Date
import org.apache.commons.net.ntp.NTPUDPClient

object NtpTime {
    const val HOST_SETTING = "ntp.host"
    private var context: Context? = null
    private val syncs = PublishSubject.create<Date>()

    @Volatile
    private var ntpAtSync: Long? = null
    @Volatile
    private var nanosAtSync = 0L

    @JvmStatic
    fun isInitialized(): Boolean = ntpAtSync != null

    /** Remembers the context for the setting and starts a first sync. */
    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext
        sync().subscribe({}, {})
    }

    /** Asks the server once, on an I/O thread; emits the server's time, or nothing when it can't be had. */
    @JvmStatic
    fun sync(): Observable<Date> = Observable.fromCallable { query() }
        .subscribeOn(Schedulers.io())
        .doOnNext { syncs.onNext(it) }
        .onErrorResumeNext { e: Throwable ->
            Log.w("NtpTime", "NTP sync failed", e)
            Observable.empty()
        }

    /** Every time a sync succeeds. */
    @JvmStatic
    fun observeSync(): Observable<Date> = syncs

    /** The server's time now in milliseconds, or null before the first sync. */
    @JvmStatic
    fun now(): Long? = ntpAtSync?.let { it + (System.nanoTime() - nanosAtSync) / 1_000_000 }

    private fun query(): Date {
        val setting = System.getProperty(HOST_SETTING)
            ?: context?.let { PreferenceManager.getDefaultSharedPreferences(it).getString(HOST_SETTING, null) }
            ?: "localhost"
        val host = setting.substringBeforeLast(':')
        val port = if (setting.contains(':')) setting.substringAfterLast(':').toInt() else 123
        val client = NTPUDPClient()
        client.setDefaultTimeout(Duration.ofSeconds(5))
        try {
            client.open()
            val info = client.getTime(InetAddress.getByName(host), port)
            info.computeDetails()
            val offset = info.offset ?: throw IllegalStateException("No offset from $setting")
            nanosAtSync = System.nanoTime()
            ntpAtSync = System.currentTimeMillis() + offset
            return Date(ntpAtSync!!)
        } finally {
            client.close()
        }
    }
}
