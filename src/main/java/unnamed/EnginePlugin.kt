package unnamed

import android.content.Context

/** A plugin the Flutter engine attaches to and detaches from. */
interface EnginePlugin {
    /**
     * The binding carries only the application context, not an activity.
     */
    fun onAttachedToEngine(binding: EngineBinding)

    fun onDetachedFromEngine(binding: EngineBinding)
}

/** What the engine hands a plugin: the application's context. */
class EngineBinding(val applicationContext: Context)
