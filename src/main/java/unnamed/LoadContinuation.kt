/*
 * Picks one store operation by caseIndex: an edit of the data store with a key block, a collect of
 * the keys, or the collected result's key list.
 */
package unnamed

class LoadContinuation(
    private val store: Store,
    private val keys: List<String>,
    private val caseIndex: Int
) {
    suspend fun run(): Any? {
        return when (caseIndex) {
            0 -> edit(store.context.dataStore, GetKeysBlock(keys, null, 13))
            1 -> store.collect(keys)
            else -> store.collect(keys).keys.toList()
        }
    }
}
