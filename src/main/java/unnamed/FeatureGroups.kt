package unnamed

import android.util.Log

// The feature-group types TypeDispatcher.resolveFeatureGroup works with.

/**
 * A feature group: kind 10 is the group to resolve on a camera (content, a CameraInfo), kind 11 a
 * resolved one (content its features).
 */
data class FeatureGroup(val kind: Int, val content: Any?) {
    /**
     * Resolves on the camera: the required features plus the preferred ones from index from on that
     * the camera supports, after those already chosen; GroupUnsupported when it lacks a required
     * feature.
     */
    fun resolve(config: SessionConfig, preferred: List<GroupableFeature>, from: Int, chosen: List<GroupableFeature>): Any {
        // The cast throws ClassCastException unless content is a CameraInfo, so call this only on
        // a kind 10 group.
        val supported = (content as CameraInfo).supportedFeatures
        // Required features are all or nothing: one missing gives GroupUnsupported, whatever the
        // preferred ones are.
        if (!supported.containsAll(config.requiredFeatures)) return GroupUnsupported
        // The result is a set in the order required, chosen, then preferred from index from onward
        // that the camera supports. For example, required {A}, chosen [B], preferred [C, D, E],
        // from 1, and no E gives [A, B, D]. Chosen features are not checked against the camera,
        // and a negative from throws.
        return GroupSupported(FeatureGroup(11, config.requiredFeatures + chosen + preferred.drop(from).filter { it in supported }))
    }

    companion object {
        /** The missing dependency of feature among the available features, or null. */
        @JvmStatic
        fun missingDependency(feature: GroupableFeature, available: List<*>): MissingDependency? =
            if (feature.needs == null || available.any { FeatureKinds.of(it as AvailableFeature) == feature.needs }) null
            else MissingDependency(feature.needs, feature)
    }
}

/** A camera: its lens facing and the features it supports. */
class CameraInfo(val lensFacing: String, @JvmField val supportedFeatures: Set<GroupableFeature>)

/** A session config: required features, preferred features (in order of preference), available features. */
class SessionConfig(
    @JvmField val requiredFeatures: Set<GroupableFeature>,
    @JvmField val preferredFeatures: List<GroupableFeature>,
    @JvmField val availableFeatures: List<AvailableFeature>
)

/** A feature of a group, needing an available feature of one kind (or none). */
class GroupableFeature(private val name: String, val needs: FeatureKind?) {
    /**
     * Equality is by identity, so two features with the same name are still different.
     */
    override fun toString() = name
}

/** A feature the session has. */
class AvailableFeature(private val name: String, @JvmField val kind: FeatureKind) {
    override fun toString() = name
}

enum class FeatureKind { UNDEFINED, PREVIEW, IMAGE_CAPTURE, VIDEO_CAPTURE }

object FeatureKinds {
    @JvmStatic
    fun of(feature: AvailableFeature) = feature.kind
}

class GroupSupported(@JvmField val group: FeatureGroup)

/** The camera does not support the group. */
object GroupUnsupported

/** An available feature of undefined kind. */
class UndefinedFeature(@JvmField val feature: AvailableFeature)

/** A feature of kind missing must be added for feature. */
class MissingDependency(@JvmField val missing: FeatureKind, @JvmField val feature: GroupableFeature)

/** Nothing chosen yet. */
object ChosenFeatures {
    @JvmField
    val NONE: List<GroupableFeature> = emptyList()
}

object FeatureGroupLog {
    @JvmStatic
    fun warn(msg: String) = Log.w("FeatureGroup", msg)

    /** A check result of no known type. */
    @JvmStatic
    fun unknownResult() = Log.e("FeatureGroup", "Unknown feature group check result")
}
