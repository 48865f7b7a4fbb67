package unnamed

import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor

/** A source of camera images (CameraX's ImageReaderProxy). */
interface ImageSource {
    fun addListener(listener: ImageAvailableListener, executor: Executor)
    fun getMaxImages(): Int
    fun acquireNextImage(): ImageFrame?
    fun acquireLatestImage(): ImageFrame?
    fun close()
    fun getHeight(): Int
    fun getSurface(): Surface?
    fun getWidth(): Int
    fun getImageFormat(): Int
    fun clearListener()
}

fun interface ImageAvailableListener {
    fun onImageAvailable(source: ImageSource)
}

/** Tells listener of new images as coming from source (kind 5: the only kind, image-available). */
class ListenerForwarder(val kind: Int, private val source: ImageSource, private val listener: ImageAvailableListener) :
    ImageAvailableListener {
    /**
     * This reports this.source, not the argument, so the listener sees the source it was wrapped
     * around.
     */
    override fun onImageAvailable(source: ImageSource) = listener.onImageAvailable(this.source)
}

/** An ImageSource over android.media.ImageReader; each image it hands out carries tags. */
class ImageReaderWrapper(private val reader: ImageReader, private val tags: Map<String, Any?>) : ImageSource {
    /**
     * The reader's callback arrives on the main looper and is handed to executor. It reports this
     * wrapper, not the reader.
     */
    override fun addListener(listener: ImageAvailableListener, executor: Executor) =
        reader.setOnImageAvailableListener(
            { executor.execute { listener.onImageAvailable(this) } }, Handler(Looper.getMainLooper())
        )

    override fun getMaxImages() = reader.maxImages
    /**
     * Both acquire methods give null when no image is waiting, and that null is passed through.
     */
    override fun acquireNextImage() = reader.acquireNextImage()?.let(::frame)
    /**
     * acquireLatestImage closes older queued images and returns the newest one.
     */
    override fun acquireLatestImage() = reader.acquireLatestImage()?.let(::frame)
    override fun close() = reader.close()
    override fun getHeight() = reader.height
    override fun getSurface(): Surface = reader.surface
    override fun getWidth() = reader.width
    override fun getImageFormat() = reader.imageFormat
    /**
     * A null listener and a null handler stop the callbacks.
     */
    override fun clearListener() = reader.setOnImageAvailableListener(null, null)

    private fun frame(image: Image) = object : ImageFrame {
        override val width = image.width
        override val height = image.height
        // Each frame gets its own copy of the tags, so changing one frame's tags leaves the others
        // unchanged.
        override val info = ImageInfoWrapper(ImageMetadata(tags, image.timestamp, ImageDefaults.EMPTY))
        // The Image must be closed to free its slot, because the reader holds at most getMaxImages
        // images at once.
        override fun close() = image.close()
    }
}

/** One image: its size and its metadata; close releases it. */
interface ImageFrame : AutoCloseable {
    val width: Int
    val height: Int
    val info: ImageInfoWrapper
}

/** An image given out with its own size and metadata. */
class SizedImage(private val frame: ImageFrame, size: Size, override val info: ImageInfoWrapper) : ImageFrame {
    /**
     * The size comes from the given Size, not from frame, so it may differ from the underlying
     * image.
     */
    override val width = size.width
    override val height = size.height
    override fun close() = frame.close()
}

class ImageInfoWrapper(val metadata: ImageMetadata) {
    val tags get() = metadata.tags
}

/** An image's tags (a copy of those given), its timestamp in ns and its other details. */
class ImageMetadata(tags: Map<String, Any?>, val timestamp: Long?, val defaults: ImageDefaults) {
    val tags = HashMap(tags)
}

/** Further image details; none are known here, so EMPTY is the only value. */
enum class ImageDefaults { EMPTY }
