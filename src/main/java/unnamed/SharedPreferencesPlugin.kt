/*
 * Exposes a shared-preferences API to a Flutter engine, backed by one private SharedPreferences
 * file opened on attach. Every API method wraps its arguments in a task object and runs it on a
 * single-parallelism view of the IO dispatcher, so no two tasks run at the same time. Registration
 * happens on attach and is undone on detach by registering null.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import io.flutter.plugins.sharedpreferences.SharedPreferencesApi
import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar

import kotlinx.coroutines.Dispatchers

@SuppressLint("UseKtx") class SharedPreferencesPlugin() : EnginePlugin, SharedPreferencesApi {
    /**
     * limitedParallelism(1) lets at most one task run at once on IO threads, so preference reads
     * and writes from different calls never interleave.
     */
    val dispatcher = Dispatchers.IO.limitedParallelism(1)
    val queue: WorkQueue = WorkQueue()
    /**
     * Reading this before onAttachedToEngine assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    override fun onAttachedToEngine(binding: EngineBinding) {
        // The file name must match the one other readers of these preferences use.
        preferences = binding.applicationContext.getSharedPreferences(
            "FlutterSharedPreferences",
            Context.MODE_PRIVATE
        )
        // A failed registration is only logged, so attach still finishes with preferences opened.
        try {
            SharedPreferencesApiRegistrar().register(this)
        } catch (e: Exception) {
            Log.e("SharedPreferencesPlugin", "Received exception while setting up SharedPreferencesPlugin", e)
        }
    }

    override fun onDetachedFromEngine(binding: EngineBinding) {
        SharedPreferencesApiRegistrar().register(null)
    }

    override suspend fun getAll(s: String,list: List<String>): Any = runOnDispatcher(dispatcher,PrefsListTask(this, s, list, null, 1))

    override suspend fun remove(s: String): Any = runOnDispatcher(dispatcher,GetKeysBlock(this, s, null, 7))

    override suspend fun setBool(s: String,z:Boolean): Any = runOnDispatcher(dispatcher,BoolTask(this, s, z, null))

    override suspend fun setDeprecatedStringList(s: String,list: List<String>): Any = runOnDispatcher(dispatcher,PrefsListTask(this, s, list, null, 2))

    override suspend fun setDouble(s: String,d: Double): Any = runOnDispatcher(dispatcher,DoubleTask(d, this, s, null))

    override suspend fun setEncodedStringList(s: String,v: String): Any = runOnDispatcher(dispatcher,StringTask(this, s, v, null))

    override suspend fun setInt(s: String,l: Long): Any = runOnDispatcher(dispatcher,LongTask(this, s, l, null))

    /**
     * setString and setEncodedStringList both build a StringTask, but the argument order differs
     * (value first here), which selects a different constructor.
     */
    override suspend fun setString(s: String,b: String): Any = runOnDispatcher(dispatcher,StringTask(b, this, s, null))

    /**
     * clear passes the list before the string, which picks a different PrefsListTask constructor
     * than getAll and setDeprecatedStringList.
     */
    override suspend fun clear(s: String,list: List<String>): Any = runOnDispatcher(dispatcher,PrefsListTask(this, list, s, null))
}
