package unnamed

import android.hardware.camera2.params.MeteringRectangle
import android.util.Log
import kotlin.coroutines.Continuation

/** Sends the focus and metering requests of the bound use cases to the camera graph. */
class UseCaseCameraRequestControlImpl(val graphProvider: GraphContext) {
    companion object {
        /** Given when no camera session could be had. */
        val unavailableResult = PendingResult("camera unavailable")
    }
}

/** Sends 3A region updates to the camera graph. */
class RequestControl(val graphContext: GraphContext) {
    companion object {
        /** Given when acquiring the session was cancelled. */
        val canceledResult = PendingResult("canceled")
    }
}

/** The answer to one camera request; it is complete when made, so await gives it at once. */
class PendingResult(val value: Any?) {
    /**
     * The continuation is ignored and the call never suspends, because the value already exists.
     */
    fun await(continuation: Continuation<*>): Any? = value
}

/** When a 3A lock takes hold. */
enum class LockSettings { IMMEDIATE, AFTER_CURRENT_SCAN, AFTER_NEW_SCAN }

/** The auto-exposure mode (CONTROL_AE_MODE_*) set while the autofocus trigger runs. */
class TriggerSettings(val aeMode: Int)

/** Reports a call that cannot be carried out. */
object CallErrors {
    fun report(prefix: String, target: Any?, suffix: String) {
        // The three parts are joined with no separator, and a null target shows as "null".
        Log.w("CXCP", prefix + target + suffix)
    }
}

/** Whether debug logging is on for a tag. */
object LogGate {
    fun isEnabled(tag: String) = Log.isLoggable(tag, Log.DEBUG)
}

/** The metering regions that leave the choice to the camera: one empty rectangle of weight 0. */
object MeteringDefaults {
    /**
     * Every caller shares this one array, so writing into it changes the default for all of them.
     */
    val DEFAULT_REGIONS = arrayOf(MeteringRectangle(0, 0, 0, 0, 0))
    /**
     * Each call returns the same array, not a copy.
     */
    val defaultRegions: Array<MeteringRectangle> get() = DEFAULT_REGIONS
}

object RegionLists {
    /**
     * asList wraps the array without copying it, so later writes to the array show up in the list.
     */
    fun fromArray(regions: Array<out Any?>): List<Any?> = regions.asList()
}

fun listOfRegions(regions: Array<out Any?>): List<Any?> = RegionLists.fromArray(regions)
