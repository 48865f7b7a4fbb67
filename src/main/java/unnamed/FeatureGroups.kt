package unnamed

import android.util.Log

// The feature-group types TypeDispatcher.resolveFeatureGroup works with.

/** A feature group: kind 10 is the group to resolve on camera o (a dg), kind 11 a resolved one (o its features). */
data class d70(val k: Int, val o: Any?) {
    /**
     * Resolves on the camera: the required features plus the preferred ones from index i on that
     * the camera supports, after those already chosen; j00 when it lacks a required feature.
     */
    fun n(config: nu, preferred: List<ic0>, i: Int, chosen: List<ic0>): Any {
        val supported = (o as dg).s
        if (!supported.containsAll(config.e)) return j00
        return i00(d70(11, config.e + chosen + preferred.drop(i).filter { it in supported }))
    }

    companion object {
        /** The missing dependency of feature f among the streams in use, or null. */
        @JvmStatic
        fun u(f: ic0, streams: List<*>): l00? =
            if (f.needs == null || streams.any { zo1.a(it as jn1) == f.needs }) null else l00(f.needs, f)
    }
}

/** A camera: its lens facing (b) and the features it supports (s). */
class dg(private val facing: String, @JvmField val s: Set<ic0>) {
    fun b() = facing
}

/** A session config: required features e, preferred features f (in order of preference), streams g. */
class nu(@JvmField val e: Set<ic0>, @JvmField val f: List<ic0>, @JvmField val g: List<jn1>)

/** A feature, needing a stream of one kind (or none). */
class ic0(private val name: String, val needs: bp1?) {
    override fun toString() = name
}

/** A stream of the session. */
class jn1(private val name: String, @JvmField val k: bp1) {
    override fun toString() = name
}

/** Stream kinds. */
enum class bp1 { UNDEFINED, PREVIEW, IMAGE_CAPTURE, VIDEO_CAPTURE }

object zo1 {
    @JvmStatic
    fun a(stream: jn1) = stream.k
}

/** Resolved group a. */
class i00(@JvmField val a: d70)

/** The camera does not support the group. */
object j00

/** Stream a has an undefined kind. */
class k00(@JvmField val a: jn1)

/** Stream kind a must be added for feature b. */
class l00(@JvmField val a: bp1, @JvmField val b: ic0)

/** Nothing chosen yet. */
object hx {
    @JvmField
    val W: List<ic0> = emptyList()
}

object ll2 {
    @JvmStatic
    fun a(tag: String, msg: String) = Log.d(tag, msg)
}

object ud0 {
    @JvmStatic
    fun p(msg: String) = Log.w("FeatureGroup", msg)

    /** A check result of no known type. */
    @JvmStatic
    fun e() = Log.e("FeatureGroup", "Unknown feature group check result")
}
