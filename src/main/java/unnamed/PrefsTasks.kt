package unnamed

import android.content.SharedPreferences
import org.json.JSONArray
import kotlin.coroutines.Continuation

/** Marks a stored string that holds a Double (U+E000 is a private-use character). */
private const val DOUBLE_PREFIX = "\uE000double:"

/** Marks a stored string that holds a string list as a JSON array. */
private const val LIST_PREFIX = "\uE000list:"

/**
 * The plugin's list calls: case 1 getAll(prefix, allowList), case 2 setDeprecatedStringList(key,
 * list), and case 0, made by the (plugin, allowList, prefix) constructor, clear(prefix, allowList).
 */
class PrefsListTask(
    val plugin: SharedPreferencesPlugin,
    val text: String,
    val list: List<String>,
    completion: Continuation<Any?>?,
    val caseIndex: Int
) : SuspendLambdaBase(2, completion), BinaryFunction {

    /**
     * The parameter order is swapped against the primary constructor: allowList comes before
     * prefix here, but the primary takes text before list.
     */
    constructor(plugin: SharedPreferencesPlugin, allowList: List<String>, prefix: String, completion: Continuation<Any?>?) :
        this(plugin, prefix, allowList, completion, 0)

    /**
     * This instance never runs itself. It builds a fresh copy bound to p2's continuation and runs
     * that at once, with Unit as the resumed value.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1!!, p2 as Continuation<*>) as PrefsListTask).invokeSuspend(Unit)

    override fun create(scope: Any, completion: Continuation<*>): Continuation<*> =
        PrefsListTask(plugin, text, list, completion as Continuation<Any?>, caseIndex)

    override fun invokeSuspend(result: Any?): Any? {
        val preferences = plugin.preferences
        if (caseIndex == 2) {
            // For example, ["a","b"] is stored as LIST_PREFIX followed by ["a","b"], and decode
            // reverses it. commit writes before returning.
            preferences.edit().putString(text, LIST_PREFIX + JSONArray(list)).commit()
            return Unit
        }
        // getAll and clear select the keys that start with the prefix and are in the allow list.
        val selected = preferences.all.filterKeys { it.startsWith(text) && it in list }
        // Booleans and Longs come back unchanged. Only marked strings change type.
        if (caseIndex == 1) return selected.mapValues { decode(it.value!!) }
        val editor = preferences.edit()
        // All removals share one editor, so clear commits once.
        selected.keys.forEach { editor.remove(it) }
        editor.commit()
        return Unit
    }

    /** Turns a stored value back into the type it was set with. */
    private fun decode(value: Any): Any = when {
        value !is String -> value
        // For example, 1.5 is stored as DOUBLE_PREFIX followed by 1.5 and read back as 1.5.
        value.startsWith(DOUBLE_PREFIX) -> value.removePrefix(DOUBLE_PREFIX).toDouble()
        // A string with neither prefix is returned as it is.
        value.startsWith(LIST_PREFIX) ->
            JSONArray(value.removePrefix(LIST_PREFIX)).let { a -> List(a.length()) { a.getString(it) } }
        else -> value
    }
}

/** A setter: invoke runs a fresh copy, which puts its value into the plugin's preferences. */
abstract class PrefsWriteTask(val plugin: SharedPreferencesPlugin, completion: Continuation<Any?>?) :
    SuspendLambdaBase(2, completion), BinaryFunction {

    /**
     * This runs a fresh copy made by create, never this instance.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1!!, p2 as Continuation<*>) as PrefsWriteTask).invokeSuspend(Unit)

    abstract fun put(editor: SharedPreferences.Editor)

    override fun invokeSuspend(result: Any?): Any? {
        val editor = plugin.preferences.edit()
        put(editor)
        // commit blocks until the value is written.
        editor.commit()
        return Unit
    }
}

/** setBool: stores value under key. */
class BoolTask(plugin: SharedPreferencesPlugin, val key: String, val value: Boolean, completion: Continuation<Any?>?) :
    PrefsWriteTask(plugin, completion) {

    override fun create(scope: Any, completion: Continuation<*>): Continuation<*> =
        BoolTask(plugin, key, value, completion as Continuation<Any?>)

    override fun put(editor: SharedPreferences.Editor) {
        editor.putBoolean(key, value)
    }
}

/** setDouble: stores value under key as marked text, which getAll turns back into a Double. */
class DoubleTask(val value: Double, plugin: SharedPreferencesPlugin, val key: String, completion: Continuation<Any?>?) :
    PrefsWriteTask(plugin, completion) {

    override fun create(scope: Any, completion: Continuation<*>): Continuation<*> =
        DoubleTask(value, plugin, key, completion as Continuation<Any?>)

    override fun put(editor: SharedPreferences.Editor) {
        editor.putString(key, DOUBLE_PREFIX + value)
    }
}

/** setInt: stores value under key. */
class LongTask(plugin: SharedPreferencesPlugin, val key: String, val value: Long, completion: Continuation<Any?>?) :
    PrefsWriteTask(plugin, completion) {

    override fun create(scope: Any, completion: Continuation<*>): Continuation<*> =
        LongTask(plugin, key, value, completion as Continuation<Any?>)

    override fun put(editor: SharedPreferences.Editor) {
        // setInt stores a Long, so getAll gives a Long back.
        editor.putLong(key, value)
    }
}

/**
 * Stores value under key as given: (plugin, key, value) for setEncodedStringList's encoded text,
 * (value, plugin, key) for setString's plain string.
 */
class StringTask(plugin: SharedPreferencesPlugin, val key: String, val value: String, completion: Continuation<Any?>?) :
    PrefsWriteTask(plugin, completion) {

    /**
     * The parameter order alone picks this overload, with value first. Swapping key and value at a
     * call site still compiles.
     */
    constructor(value: String, plugin: SharedPreferencesPlugin, key: String, completion: Continuation<Any?>?) :
        this(plugin, key, value, completion)

    override fun create(scope: Any, completion: Continuation<*>): Continuation<*> =
        StringTask(plugin, key, value, completion as Continuation<Any?>)

    override fun put(editor: SharedPreferences.Editor) {
        editor.putString(key, value)
    }
}
