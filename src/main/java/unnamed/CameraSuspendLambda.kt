/*
 * Runs a one-argument suspend body chosen by caseIndex, and both create and invokeSuspend cast the
 * argument to that case's type. Case 0 reads the VersionedStore with the flag fixed to true and
 * wraps the state or the failure in a ReadOutcome. Case 1 decodes the loader's file with
 * ContentDecoder and falls back to StoredContent(true) when the file is missing. Case 2 cancels
 * focus and metering in two steps, each on its own acquired graph session. It resets with defaults
 * and awaits that result, then updates regions from the default metering rectangles.
 */
package unnamed

import android.hardware.camera2.params.MeteringRectangle
import android.util.Log
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

class CameraSuspendLambda(
    val argument: Any?,
    completion: Continuation<Any?>?,
    val caseIndex: Int
) : SuspendLambdaBase(1, completion), UnaryFunction {

    override fun invoke(p1: Any?): Any? {
        return (create(p1 as Continuation<*>) as CameraSuspendLambda).invokeSuspend(Unit)
    }

    /**
     * create keeps the instance's caseIndex, so an argument whose type does not match that case
     * fails here with a ClassCastException.
     */
    override fun create(data: Continuation<*>): Continuation<*> = when (caseIndex) {
        0 -> CameraSuspendLambda(argument as VersionedStore, data as Continuation<Any?>, 0)
        1 -> CameraSuspendLambda(argument as FileContentLoader, data as Continuation<Any?>, 1)
        else -> CameraSuspendLambda(argument as UseCaseCameraRequestControlImpl, data as Continuation<Any?>, 2)
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val session = argument as VersionedStore
                val state: ReadState =
                    try {
                        VersionedStore.readState(session, true, this) as ReadState
                    } catch (throwable: Throwable) {
                        // The flag is always true in this case, so the failure is tagged with the
                        // current version and never with a fixed index.
                        val index = session.versionSource().currentVersion()
                        return ReadOutcome(
                            ReadFailure(
                                throwable,
                                index
                            ), true
                        )
                    }

                return ReadOutcome(
                    state, true
                )
            }

            1 -> {
                val fileContentLoader = argument as FileContentLoader
                try {
                    // use closes the stream even when decode throws.
                    return FileInputStream(fileContentLoader.file).use { input ->
                        ContentDecoder.decode(
                            input
                        )
                    }
                } catch (e: FileNotFoundException) {
                    // The file exists, so it is read once more; a FileNotFoundException now is reported with the parent directory.
                    if (fileContentLoader.file.exists()) {
                        // This retry is the only path that can throw the parent-directory error.
                        try {
                            return FileInputStream(fileContentLoader.file).use { input ->
                                ContentDecoder.decode(
                                    input
                                )
                            }
                        } catch (e2: Exception) {
                            // Any exception that is not a FileNotFoundException propagates
                            // unchanged.
                            throw if (e2 is FileNotFoundException) {
                                FileErrors.forParent(
                                    fileContentLoader.file.parent, e2
                                )
                            } else {
                                e2
                            }
                        }
                    }
                    // This is reached only when the first open threw FileNotFoundException and the
                    // file does not exist, so a missing file yields StoredContent(true) instead of
                    // an exception.
                    return StoredContent(true)
                }
            }

            else -> {
                val impl = argument as UseCaseCameraRequestControlImpl
                if (LogGate.isEnabled("CXCP")) {
                    Log.d(
                        "CXCP",
                        "UseCaseCameraRequestControlImpl#cancelFocusAndMeteringAsync"
                    )
                }
                // The same provider serves both acquisitions, so the reset and the update run on
                // separate sessions, one after the other.
                val graph = impl.graphProvider
                // use closes the first session as soon as resetWithDefaults returns, before its
                // result is awaited.
                val resetResult: PendingResult =
                    try {
                        (graph.graph().acquireSession(this) as AutoCloseable)
                            .use { session ->
                                GraphSession.resetWithDefaults(session as GraphSession, 0L, 56) as PendingResult
                            }
                    } catch (exception: CancellationException) {
                        if (LogGate.isEnabled("CXCP")) {
                            Log.d(
                                "CXCP",
                                "Cannot acquire the CameraGraph.Session",
                                exception
                            )
                        }
                        // Only a CancellationException during acquire or reset lands here. The
                        // unavailable result is then awaited like a real one, so the update step
                        // still runs. Other exceptions propagate.
                        UseCaseCameraRequestControlImpl.unavailableResult
                    }
                // The update is not issued until this reset result has completed.
                resetResult.await(this)

                val updateResult: PendingResult =
                    try {
                        (graph.graph().acquireSession(this) as AutoCloseable)
                            .use { session ->
                                val meteringRegions: Array<MeteringRectangle> = MeteringDefaults.defaultRegions
                                // One default array supplies all three region arguments, once
                                // through RegionLists.fromArray and twice as list views.
                                SessionRegions.updateWithDefaults(
                                    session as GraphSession,
                                    null,
                                    null,
                                    null,
                                    RegionLists.fromArray(
                                        meteringRegions
                                    ),
                                    meteringRegions.asList(),
                                    meteringRegions.asList(),
                                    7
                                )
                            }
                    } catch (exception: CancellationException) {
                        if (LogGate.isEnabled("CXCP")) {
                            Log.d(
                                "CXCP",
                                "Cannot acquire the CameraGraph.Session",
                                exception
                            )
                        }
                        // If the second acquisition is cancelled, the unavailable result is
                        // returned straight away instead of an update result.
                        return UseCaseCameraRequestControlImpl.unavailableResult
                    }

                // The update result is handed back without being awaited.
                return updateResult
            }
        }
    }
}
