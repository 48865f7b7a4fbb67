/*
 * Starts a 3A lock on the camera graph session with the caller's regions, lock settings, trigger
 * settings and timeout, and returns the pending result without waiting for it. invoke has create
 * copy every constructor value into a fresh instance, then runs invokeSuspend once on it. The body
 * acquires a session, checks that the session is not closed, and then calls lock3A. When the
 * session is closed, the call is reported through CallErrors and the result is null. A cancelled
 * acquisition returns the shared unavailable result instead.
 */
package unnamed

import android.util.Log
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

class StartFocusAndMeteringLambda(
    val requestControl: UseCaseCameraRequestControlImpl,
    val focusRegions: List<*>,
    val meteringRegions: List<*>,
    val afRegions: List<*>,
    val config: LockSettings,
    val controlParams: TriggerSettings,
    val timeoutMillis: Long,
    completion: Continuation<Any?>?
) : SuspendLambdaBase(1, completion), UnaryFunction {

    override fun invoke(p1: Any?): Any? {
        return (create(p1 as Continuation<*>) as StartFocusAndMeteringLambda).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<*>): Continuation<*> {
        return StartFocusAndMeteringLambda(
            requestControl,
            focusRegions,
            meteringRegions,
            afRegions,
            config,
            controlParams,
            timeoutMillis,
            completion as Continuation<Any?>
        )
    }

    override fun invokeSuspend(result: Any?): Any? {
        if (LogGate.isEnabled("CXCP")) {
            Log.d("CXCP", "UseCaseCameraRequestControlImpl#startFocusAndMeteringAsync")
        }
        val graphProvider = this.requestControl.graphProvider
        // use releases the session once lock3A returns, whatever the outcome.
        val lockResult: PendingResult? = try {
            (graphProvider.graph().acquireSession(this) as AutoCloseable)
                .use { session ->
                    if (!(session as GraphSession).closed.value()) {
                        // timeoutMillis fills both timeout arguments, so they always match.
                        session.controller3A.lock3A(
                            focusRegions,
                            meteringRegions,
                            afRegions,
                            null,
                            config,
                            null,
                            controlParams,
                            null,
                            60,
                            timeoutMillis,
                            timeoutMillis,
                            this
                        )
                    } else {
                        // The lock is never attempted on a closed session, and the caller gets
                        // null.
                        CallErrors.report(
                            "Cannot call lock3A on ",
                            session,
                            " after close."
                        )
                        null
                    }
                } as PendingResult?
        } catch (ex: CancellationException) {
            if (LogGate.isEnabled("CXCP")) {
                Log.d("CXCP", "Cannot acquire the CameraGraph.Session", ex)
            }
            // Only CancellationException is caught. Any other failure from acquiring the session
            // or from lock3A propagates to the caller.
            return UseCaseCameraRequestControlImpl.unavailableResult
        }

        // This is null when the session was already closed, and otherwise it is lock3A's pending
        // result, which is not awaited here.
        return lockResult
    }
}
