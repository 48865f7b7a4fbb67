// Stands in for Flutter's shared_preferences_android plugin: its generated SharedPreferencesApi and
// the setup that hooks an implementation to the Dart side.
package io.flutter.plugins.sharedpreferences

/** The calls the Dart side makes on the platform's preferences. */
interface SharedPreferencesApi {
    suspend fun getAll(prefix: String, allowList: List<String>): Any

    suspend fun remove(key: String): Any

    suspend fun setBool(key: String, value: Boolean): Any

    suspend fun setDeprecatedStringList(key: String, value: List<String>): Any

    suspend fun setDouble(key: String, value: Double): Any

    suspend fun setEncodedStringList(key: String, value: String): Any

    suspend fun setInt(key: String, value: Long): Any

    suspend fun setString(key: String, value: String): Any

    suspend fun clear(prefix: String, allowList: List<String>): Any
}

/** register(api) makes api the one the Dart side calls; register(null) unhooks it. */
class SharedPreferencesApiRegistrar {
    fun register(api: SharedPreferencesApi?) {
        Companion.api = api
    }

    companion object {
        /** The registered API, where the Dart side (here a test) reaches it. */
        var api: SharedPreferencesApi? = null
    }
}
