// Stand-in for INFOnline's IOMB measurement library, which no registry serves: it keeps one
// measurement session per type and logs what it does; nothing is counted or sent.
package de.infonline.lib.iomb

import android.util.Log
import de.infonline.lib.iomb.measurements.Measurement
import de.infonline.lib.iomb.measurements.iomb.IOMBSetup
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.ConcurrentHashMap

object IOMB {
    private const val TAG = "IOMB"
    private val measurements = ConcurrentHashMap<Measurement.Type, Measurement>()

    fun create(setup: IOMBSetup): Single<Measurement> = Single.fromCallable {
        val measurement = Measurement(Measurement.Type.IOMB, setup)
        measurements[measurement.type] = measurement
        Log.i(TAG, "created ${measurement.type} session for ${setup.offerIdentifier}")
        measurement
    }

    fun delete(type: Measurement.Type) {
        if (measurements.remove(type) != null) {
            Log.i(TAG, "deleted $type session")
        }
    }
}
