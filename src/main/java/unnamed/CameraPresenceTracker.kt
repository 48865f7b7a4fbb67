package unnamed

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean

/** Hears the camera list the presence source reports. */
fun interface DataObserver {
    fun updateCameraList(cameras: Any?)
}

/** Hears the presence source fail. */
fun interface ErrorListener {
    fun onError(error: Throwable)
}

/**
 * Keeps the app's camera modules in step with the cameras the device reports (MultiRoleWrapper's
 * updateCameraList and onError drive it). It acts only while started.
 */
class CameraPresenceTracker(
    @JvmField val cameraFactory: CameraSource?,
    @JvmField val cameraRepository: CameraStore?,
    @JvmField val validator: RemovalValidator?,
    @JvmField val refresher: RefreshTrigger?
) {
    /**
     * The flag is read and flipped atomically, so concurrent start and stop calls see a single
     * value.
     */
    @JvmField val started = AtomicBoolean()
    @JvmField val lock = Any()
    @JvmField var retryFuture: ScheduledFuture<*>? = null
    @JvmField var currentCameras: List<CameraKey> = emptyList()
    /**
     * The list is copy-on-write, so listeners can be added or removed while another thread
     * iterates over them.
     */
    @JvmField val dependentListeners = CopyOnWriteArrayList<CameraListListener>()

    /** Ids of the cameras reported present. */
    val presentIds = LinkedHashSet<String>()

    /** Hears each change applied in full: the added and the removed cameras. */
    var changeListener: ((Set<CameraKey>, Set<CameraKey>) -> Unit)? = null

    fun onCameraAdded(id: String) {
        // Because this is a set, adding an id twice keeps one entry, and insertion order is kept.
        presentIds += id
    }

    fun onCameraRemoved(id: String) {
        // Removing an id that is not present does nothing.
        presentIds -= id
    }

    fun notifyChanges(added: Set<CameraKey>, removed: Set<CameraKey>) {
        // With no listener set, the change is dropped.
        changeListener?.invoke(added, removed)
    }
}

/** The camera factory: it offers only the cameras the device has. Closed, it offers none and refuses updates. */
class CameraSource(private val deviceIds: Set<String>) {
    @JvmField val closed = AtomicBoolean()
    private var ids: List<String> = emptyList()

    /**
     * Input order and duplicates are kept, and ids the device lacks are dropped without notice.
     * For example, [a, x, a] with device ids {a} gives [a, a].
     */
    fun filterAvailable(ids: List<String>): List<String> = ids.filter { it in deviceIds }

    fun update(ids: List<String>) {
        // After close this throws IllegalStateException, and ids keeps its last value.
        check(!closed.get()) { "CameraFactory is closed" }
        this.ids = filterAvailable(ids)
    }

    fun getIds(): List<String> = ids
}

fun interface CameraListListener {
    fun onCamerasChanged(ids: List<String>)
}

/** The camera repository: the ids of the cameras the app may open. */
class CameraStore : CameraListListener {
    var cameras: List<String> = emptyList()

    override fun onCamerasChanged(ids: List<String>) {
        cameras = ids
    }
}

/** Blocks a removal that would leave the repository without any camera. */
class RemovalValidator {
    fun blocksRemoval(cameras: List<String>, removed: Set<CameraKey>) =
        (cameras - removed.map { it.id }.toSet()).isEmpty()
}

/** Asks the presence source to report its cameras again. */
fun interface RefreshTrigger {
    fun refresh()
}

data class CameraKey(val id: String, val lensFacing: Int? = null, val extras: Any? = null)

object CameraKeys {
    @JvmStatic
    fun of(id: String, lensFacing: Int?, extras: Any?) = CameraKey(id, lensFacing, extras)
}

object CameraLog {
    @JvmStatic
    fun debug(tag: String, msg: String) = Log.d(tag, msg)

    @JvmStatic
    fun warn(tag: String, msg: String) = Log.w(tag, msg)

    @JvmStatic
    fun warnWithError(tag: String, msg: String, e: Throwable) = Log.w(tag, msg, e)

    @JvmStatic
    fun error(tag: String, msg: String, e: Throwable) = Log.e(tag, msg, e)
}

object SizeHints {
    /** The collection's size, else 10. */
    @JvmStatic
    fun sizeOrDefault(items: Iterable<*>) = if (items is Collection<*>) items.size else 10
}

/** Iterates a list from its end. */
class ReversedView(private val list: List<Any?>) : Iterable<Any?> {
    /**
     * The iterator starts past the last element, so previous yields the last element first. An
     * empty list yields nothing.
     */
    override fun iterator() = ReversedIterator(list.listIterator(list.size))
}

class ReversedIterator(@JvmField val listIterator: ListIterator<Any?>) : Iterator<Any?> {
    override fun hasNext() = listIterator.hasPrevious()

    /**
     * Like previous, this throws NoSuchElementException once hasNext is false.
     */
    override fun next() = listIterator.previous()
}
