/*
 * Tests SharedPreferencesPlugin through the API it registers when attached to an engine binding
 * for the Robolectric application. `attach` runs before each test and fetches the registered API,
 * so every test calls the plugin through that interface, running the suspend calls under
 * runBlocking. Tests cover registration and detach, typed round trips, prefix and allow-list
 * filtering in getAll, and the difference between remove and clear.
 */
package unnamed

import io.flutter.plugins.sharedpreferences.SharedPreferencesApi
import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesPluginTest {
    private val binding = EngineBinding(RuntimeEnvironment.getApplication())
    private val plugin = SharedPreferencesPlugin()
    private lateinit var api: SharedPreferencesApi

    @Before
    fun attach() {
        plugin.onAttachedToEngine(binding)
        api = SharedPreferencesApiRegistrar.api!!
    }

    @Test
    fun attachOpensPreferencesAndRegisters_detachUnregisters() = runBlocking {
        assertSame(plugin, api)
        api.setString("flutter.name", "Ada")
        // Values written through the API land in the platform SharedPreferences file of this name.
        val stored = binding.applicationContext.getSharedPreferences("FlutterSharedPreferences", 0)
        assertEquals("Ada", stored.getString("flutter.name", null))
        plugin.onDetachedFromEngine(binding)
        // Detaching clears the registered API.
        assertNull(SharedPreferencesApiRegistrar.api)
    }

    @Test
    fun setValuesComeBackWithTheirTypesInCallOrder() = runBlocking {
        api.setBool("flutter.b", true)
        api.setInt("flutter.i", 42L)
        // Exact equality with 0.1 + 0.2, which is not 0.3 in binary, shows the double keeps all
        // its bits.
        api.setDouble("flutter.d", 0.1 + 0.2)
        api.setString("flutter.s", "first")
        // The second write overwrites the first.
        api.setString("flutter.s", "second")
        // The encoded list comes back as the same string. The deprecated list comes back as a
        // list, with its comma and empty entries intact.
        api.setEncodedStringList("flutter.e", "[\"x\",\"y\"]")
        api.setDeprecatedStringList("flutter.l", listOf("a", "b, c", ""))
        val keys = listOf("flutter.b", "flutter.i", "flutter.d", "flutter.s", "flutter.e", "flutter.l")
        val expected = mapOf(
            "flutter.b" to true,
            "flutter.i" to 42L,
            "flutter.d" to 0.1 + 0.2,
            "flutter.s" to "second",
            "flutter.e" to "[\"x\",\"y\"]",
            "flutter.l" to listOf("a", "b, c", "")
        )
        assertEquals(expected, api.getAll("flutter.", keys))
    }

    @Test
    fun getAllGivesKeysWithThePrefixInTheAllowList() = runBlocking {
        api.setInt("flutter.a", 1L)
        api.setInt("flutter.b", 2L)
        api.setInt("other.a", 3L)
        // A key must have the prefix and also be in the allow list: "flutter.b" is not allowed,
        // and "other.a" lacks the prefix.
        assertEquals(mapOf("flutter.a" to 1L), api.getAll("flutter.", listOf("flutter.a", "other.a")))
    }

    @Test
    fun removeDropsOneKey_clearDropsWhatGetAllWouldGive() = runBlocking {
        for (key in listOf("flutter.a", "flutter.b", "flutter.c", "flutter.d", "other.a")) api.setString(key, key)
        api.remove("flutter.a")
        // Only the allowed keys with the prefix are removed, which are "flutter.b" and
        // "flutter.c". "flutter.d" is not in the list, and "other.a" lacks the prefix.
        api.clear("flutter.", listOf("flutter.b", "flutter.c", "other.a"))
        val all = listOf("flutter.a", "flutter.b", "flutter.c", "flutter.d", "other.a")
        // An empty prefix matches every key, so this shows what survived both calls.
        assertEquals(mapOf("flutter.d" to "flutter.d", "other.a" to "other.a"), api.getAll("", all))
    }
}
