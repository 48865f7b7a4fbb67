/*
 * Sends 3A metering regions to the camera graph through a newly acquired session, substituting
 * default regions for any AE, AF or AWB list left null. use closes the session once update3a
 * returns or throws.
 */
package unnamed

import android.util.Log

import java.util.concurrent.CancellationException

class Update3aRegionsBlock(
    private val control: RequestControl,
    private val aeRegions: List<Any?>?,
    private val afRegions: List<Any?>?,
    private val awbRegions: List<Any?>?
) {
    suspend fun run(): Any {
        if (LogGate.isEnabled("CXCP")) {
        Log.d("CXCP", "UseCaseCameraRequestControlImpl#update3aRegions")
        }
        try {
            return control.graphContext.graph().acquireSession().use {
                it.update3a(
                    aeRegions = if (aeRegions != null) aeRegions else listOfRegions(MeteringDefaults.DEFAULT_REGIONS),
                    afRegions = if (afRegions != null) afRegions else listOfRegions(MeteringDefaults.DEFAULT_REGIONS),
                    awbRegions = if (awbRegions != null) awbRegions else listOfRegions(MeteringDefaults.DEFAULT_REGIONS)
                )
            }
        } catch (e: CancellationException) {
         // If acquiring or updating is cancelled, the exception is logged when the CXCP tag is
         // enabled, and the canceled result is returned instead of rethrowing.
         if (LogGate.isEnabled("CXCP")) {
        Log.d("CXCP", "Cannot acquire the CameraGraph.Session", e)
        }
        return RequestControl.canceledResult
        }
    }
}
