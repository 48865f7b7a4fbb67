package unnamed

import kotlin.coroutines.Continuation

/**
 * Removes keys: case 7 removes key from the plugin's preferences; case 13 removes each of keys
 * from the map of stored preferences that the store's edit passes to invoke.
 */
class GetKeysBlock private constructor(
    val plugin: SharedPreferencesPlugin?,
    val key: String?,
    val keys: List<String>?,
    completion: Continuation<Any?>?,
    val caseIndex: Int
) : SuspendLambdaBase(2, completion), BinaryFunction {

    /** The first argument of invoke: the coroutine scope in case 7, the map in case 13. */
    var target: Any? = null

    constructor(plugin: SharedPreferencesPlugin, key: String, completion: Continuation<Any?>?, caseIndex: Int) :
        this(plugin, key, null, completion, caseIndex)

    constructor(keys: List<String>, completion: Continuation<Any?>?, caseIndex: Int) :
        this(null, null, keys, completion, caseIndex)

    /**
     * p1 must be non-null. Each call runs a fresh copy, so target is never shared between calls.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1!!, p2 as Continuation<*>) as GetKeysBlock).invokeSuspend(Unit)

    override fun create(value: Any, completion: Continuation<*>): Continuation<*> {
        val block = GetKeysBlock(plugin, key, keys, completion as Continuation<Any?>, caseIndex)
        block.target = value
        return block
    }

    override fun invokeSuspend(result: Any?): Any? {
        // Any caseIndex other than 7 is handled as case 13.
        if (caseIndex == 7) {
            // commit writes synchronously, and its boolean result is discarded.
            plugin!!.preferences.edit().remove(key).commit()
        } else {
            (target as MutableMap<String, Any?>).keys.removeAll(keys!!)
        }
        return Unit
    }
}
