/*
 * Exercises camera request control, camera-list presence tracking, feature-group resolution, an
 * image-reader wrapper and flow-driven continuations under Robolectric. Suspend lambdas are
 * invoked directly with a no-op continuation, so each test reads the value the body returns on its
 * first pass, which is a PendingResult, null or a shared sentinel. CameraGraph records every
 * request it lets through in `requests`. The tests show that the 1-based call positions in
 * `cancelled` are treated as cancelled and are not recorded, which lets each test choose where a
 * request sequence stops. The presence tests share one tracker, store and refresh counter, and
 * JUnit builds these again for each test method.
 */
package unnamed

import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.params.MeteringRectangle
import android.media.ImageReader
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.FeatureKind.*

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    // Ignores whatever it is resumed with. It exists only so the suspend lambdas can be invoked
    // synchronously and their direct return value inspected.
    private val done = Continuation<Any?>(EmptyCoroutineContext) {}
    private val unavailable = UseCaseCameraRequestControlImpl.unavailableResult
    // For example, graph(2) lets the first call through and cancels the second. In the cancel test
    // this leaves only the reset recorded and returns `unavailable`.
    private fun graph(vararg cancelled: Int) = CameraGraph().apply { this.cancelled = cancelled.toSet() }
    private fun impl(g: CameraGraph) = UseCaseCameraRequestControlImpl(GraphContext(g))
    // A single all-zero rectangle. The cancel and region tests expect it in every region slot that
    // is reset or passed as null.
    private val d = listOf(MeteringRectangle(0, 0, 0, 0, 0))

    @Test
    fun startFocusAndMetering() {
        val (ae, af, awb) = List(3) { listOf(MeteringRectangle(it, 0, 9, 9, 1)) }
        val (t, l) = TriggerSettings(1) to LockSettings.AFTER_NEW_SCAN
        // Builds the lambda on the given graph with the same regions, lock and trigger every time,
        // so only the graph's state changes between cases.
        fun start(g: CameraGraph) = StartFocusAndMeteringLambda(impl(g), ae, af, awb, l, t, 3000L, null).invoke(done)
        val g = graph()
        // The argument list the graph records for the lock call, in order. The same list must be
        // both the pending result and the only recorded request.
        val lock = listOf("lock3A", ae, af, awb, null, l, null, t, null, 60, 3000L, 3000L)
        assertEquals(lock to listOf(lock), (start(g) as PendingResult).value to g.requests)
        // With sessions closed the lambda returns null and sends nothing at all.
        val closed = graph().apply { sessionsClosed = true }
        assertEquals(null to listOf<Any>(), start(closed) to closed.requests)
        // Cancelling the first call gives back the shared sentinel, which is compared by identity
        // rather than equality.
        assertSame(unavailable, start(graph(1)))
    }

    @Test
    fun cancelFocusAndMetering() {
        val update = listOf("update3a", d, d, d)
        val reset = listOf("reset3a", 0L, 56)
        // With no cancellation, reset and then update are recorded. With the first call cancelled,
        // only update is recorded, yet the result is still the update request, so a cancelled
        // reset does not stop the update.
        for ((g, requests) in listOf(graph() to listOf(reset, update), graph(1) to listOf(update))) {
            assertEquals(update, (CameraSuspendLambda(impl(g), null, 2).invoke(done) as PendingResult).value)
            assertEquals(requests, g.requests)
        }
        // The reset goes through and the update is cancelled, so the result is the sentinel and
        // only the reset was logged.
        val g = graph(2)
        assertSame(unavailable, CameraSuspendLambda(impl(g), null, 2).invoke(done))
        assertEquals(listOf(reset), g.requests)
    }

    @Test
    fun update3aRegions() = runBlocking {
        val ae = listOf(MeteringRectangle(1, 2, 3, 4, 5))
        fun block(g: CameraGraph) = Update3aRegionsBlock(RequestControl(GraphContext(g)), ae, null, ae)
        // The null AF argument is sent as `d`, while the given AE and AWB lists pass through
        // unchanged.
        assertEquals(listOf("update3a", ae, d, ae), (block(graph()).run() as PendingResult).value)
        // This class has its own cancellation sentinel, separate from the one used by the focus
        // lambdas.
        assertSame(RequestControl.canceledResult, block(graph(1)).run())
    }

    private val store = CameraStore()
    // The factory knows ids 0, 1 and 2. The callback counts refresh requests, and the error test
    // expects exactly one.
    private val tracker = CameraPresenceTracker(CameraSource(setOf("0", "1", "2")), store, RemovalValidator()) { refreshes++ }
    private val presence = MultiRoleWrapper(0, tracker)
    // The lambda reads this field only when it is called, so declaring it after the tracker does
    // not matter.
    private var refreshes = 0
    private fun update(vararg ids: String) = presence.updateCameraList(keys(*ids))
    private fun keys(vararg ids: String) = ids.map { CameraKey(it) }

    @Test
    fun cameraListAppliedInOrder_unchangedStops() {
        val log = mutableListOf<String>()
        // Logs the new ids, the store contents and the size of the tracker's current list. The
        // expected log shows that listeners run after the store has the new list but while
        // currentCameras still holds the old one.
        tracker.dependentListeners += CameraListListener { log += "$it ${store.cameras} ${tracker.currentCameras.size}" }
        // Logs the added keys, the removed keys and presentIds. The expected log shows that
        // presentIds is already updated when this runs.
        tracker.changeListener = { a, r -> log += "$a $r ${tracker.presentIds}" }
        // Sent before `started` is set, so it produces no log entry and is dropped.
        update("0")
        tracker.started.set(true)
        val retries = ScheduledThreadPoolExecutor(1)
        // Schedules an hour-long dummy future and stores it as the retry future, so the test can
        // tell whether the next change cancels it.
        fun retry() = retries.schedule({}, 1, TimeUnit.HOURS).also { tracker.retryFuture = it }
        val first = retry()
        // "9" is not a factory id, so the applied list is [0, 1]. This change cancels `first`.
        update("0", "1", "9")
        update("1", "2")
        val pending = retry()
        // Repeating the current list changes nothing: there is no log entry, and the pending retry
        // stays uncancelled.
        update("1", "2")
        retries.shutdownNow()
        assertTrue(first.isCancelled && !pending.isCancelled)
        assertEquals(keys("1", "2"), tracker.currentCameras)
        assertEquals(listOf(
            "[0, 1] [0, 1] 0", "${keys("0", "1")} [] [0, 1]",
            "[1, 2] [1, 2] 2", "${keys("2")} ${keys("0")} [1, 2]"), log)
    }

    @Test
    fun droppedAbortedOrFailedUpdates_onErrorRefreshes() {
        // This tracker has no validator and no refresh callback. Updating through it must not
        // throw, and the shared store is still empty afterwards.
        val unwired = CameraPresenceTracker(tracker.cameraFactory, store, null, null).apply { started.set(true) }
        MultiRoleWrapper(0, unwired).updateCameraList(keys("0"))
        // The tracker has not started yet. Since the final count is one, only one of the two
        // onError calls triggers a refresh.
        presence.onError(RuntimeException())
        tracker.started.set(true)
        val factory = tracker.cameraFactory!!
        // A closed factory reports no ids, and the update leaves the store empty.
        factory.closed.set(true)
        update("0")
        assertTrue(factory.getIds().isEmpty() && store.cameras.isEmpty())
        factory.closed.set(false)
        update("0")
        // An empty list is not applied: the tracker, store and factory all still hold "0".
        update()
        assertEquals(listOf(keys("0"), listOf("0"), listOf("0")), listOf(tracker.currentCameras, store.cameras, factory.getIds()))
        presence.onError(RuntimeException())
        assertEquals(1, refreshes)
    }

    @Test
    fun failingListenerRollsBack() {
        val log = mutableListOf<String>()
        tracker.dependentListeners += CameraListListener { log += "$it ${store.cameras}" }
        // Throws IllegalStateException whenever the list contains "2", which forces the second
        // update to fail.
        tracker.dependentListeners += CameraListListener { check("2" !in it) }
        tracker.started.set(true)
        update("0", "1")
        update("1", "2")
        // The third entry is the rollback notification with the old list. It fires while the store
        // still shows [1, 2], and the throwing listener accepts it because it lacks "2".
        assertEquals(listOf("[0, 1] [0, 1]", "[1, 2] [1, 2]", "[0, 1] [1, 2]"), log)
        // After the rollback, both the tracker and the store are back to [0, 1].
        assertEquals(listOf(keys("0", "1"), listOf("0", "1")), listOf(tracker.currentCameras, store.cameras))
        assertEquals(setOf("0", "1"), tracker.presentIds)
    }

    @Test
    fun resolveFeatureGroup() {
        val hdr = GroupableFeature("HDR", VIDEO_CAPTURE)
        val ultra = GroupableFeature("ULTRA_HDR", IMAGE_CAPTURE)
        val stab = GroupableFeature("STAB", VIDEO_CAPTURE)
        val fps = GroupableFeature("FPS_60", null)
        // The camera supports hdr, ultra and fps, but not stab.
        val cam = CameraInfo("back", setOf(hdr, ultra, fps))
        val streams = listOf(AvailableFeature("preview", PREVIEW), AvailableFeature("video", VIDEO_CAPTURE))
        fun resolve(req: Set<GroupableFeature>, pref: List<GroupableFeature> = emptyList(), s: List<AvailableFeature> = streams) =
            TypeDispatcher.resolveFeatureGroup(cam, SessionConfig(req, pref, s))
        // No required features means no group is resolved.
        assertNull(resolve(emptySet()))
        fun fails(msg: String, call: () -> Any?) =
            assertEquals(msg, assertThrows(IllegalArgumentException::class.java) { call() }.message)
        // A stream of kind UNDEFINED is rejected, and its name appears in the message.
        fails("raw is not supported") { resolve(setOf(hdr), s = streams + AvailableFeature("raw", UNDEFINED)) }
        // ULTRA_HDR needs an IMAGE_CAPTURE stream, and the streams here have only PREVIEW and
        // VIDEO_CAPTURE.
        fails("IMAGE_CAPTURE must be added for ULTRA_HDR") { resolve(setOf(ultra)) }
        // Of the preferred features, ultra and stab are dropped and fps is kept alongside the
        // required hdr.
        assertEquals(FeatureGroup(11, setOf(hdr, fps)), resolve(setOf(hdr), listOf(ultra, fps, stab)))
        // A required feature the camera lacks yields null rather than an exception.
        assertNull(resolve(setOf(stab)))
    }

    @Test
    fun imageReader() {
        val f = ImageFormat.YUV_420_888
        val reader = ImageReader.newInstance(64, 48, f, 2)
        val source = MultiRoleWrapper(0, ImageReaderWrapper(reader, mapOf("stream" to 7)))
        // Returns null while no image is queued.
        assertNull(source.acquireNextImage())
        var heard: ImageSource? = null
        // A direct executor runs the listener on the calling thread.
        source.addListener({ heard = it }, Executor { it.run() })
        // Locking and posting a canvas on the reader's surface queues one frame. Idling the main
        // looper then delivers the reader's callback.
        reader.surface.run { unlockCanvasAndPost(lockCanvas(Rect())) }
        shadowOf(Looper.getMainLooper()).idle()
        // The listener receives the wrapper itself, not the inner reader.
        assertSame(source, heard)
        val image = source.acquireLatestImage() as SizedImage
        assertEquals(listOf(64, 48, mapOf("stream" to 7)), listOf(image.width, image.height, image.info.tags))
        assertEquals(listOf(2, 64, 48, f, reader.surface), source.run { listOf(getMaxImages(), getWidth(), getHeight(), getImageFormat(), getSurface()) })
        source.clearListener()
        source.close()
    }

    @Test
    fun flows() = runBlocking<Unit> {
        val state = MutableStateFlow<Any?>("closed")
        val events = MutableSharedFlow<Any?>()
        val owner = CameraOwner(CameraOwner.Flows(StreamHandle(state), StreamHandle(events)))
        // Both continuations start undispatched, so they are already collecting when the state
        // changes and the event is emitted.
        val jobs = listOf(0, 1).map { launch(start = CoroutineStart.UNDISPATCHED) { CameraSessionContinuation(owner, it).run() } }
        state.value = "open"
        events.emit("error")
        // Lets the collectors process the new values. They never finish on their own, so they are
        // cancelled next.
        yield()
        jobs.forEach { it.cancel() }
        owner.activeHandle = StreamHandle(flowOf(1, 2))
        // Run with no pending value, this adds nothing to answers. The next run pairs each element
        // with the pending value.
        CameraSessionContinuation(owner, 2).run()
        owner.pendingValue = "req"
        CameraSessionContinuation(owner, 2).run()
        assertEquals(listOf("open", listOf("error"), listOf("req" to 1, "req" to 2)), listOf(owner.state, owner.events, owner.answers))

        val out = mutableListOf<Any?>()
        // Maps each incoming value v to v * 10 through the given emitter.
        val scope = DispatchScope(flowOf(1, 2)) { e, v -> e.emit(v as Int * 10) }
        // The task scope wrapping this coroutineScope must be set before run.
        coroutineScope { DispatchContinuation(scope, FlowEmitter { out += it }).apply { value = TaskScope(this@coroutineScope) }.run() }
        MultiRoleWrapper(0, ValueSource { it.emit("a") }).emit(ValueCollector { out += it })
        assertEquals(listOf(10, 20, "a"), out)
    }
}
