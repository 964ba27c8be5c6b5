/*
 * Builds the app's general HTTP client through the Dagger component and sends one GET for the
 * remote configuration to the stub server. It checks that an interceptor added at run time saw
 * that URL and that NetworkRequestLogger logged the request with status 200.
 */
package modules

import com.calletro.dataserver.DataServerRule
import com.calletro.debugging.DebugFeatures
import com.calletro.debugging.network.DynamicInterceptors
import com.calletro.di.component.DaggerApplicationComponent
import com.calletro.zapp.quickbrick.loader.DataLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NetworkModuleTest {
    @get:Rule
    val dataServer = DataServerRule()

    @Test
    fun theAppClientRunsTheDynamicInterceptorsAndLogsEachRequestForTheHttpTools() {
        val seen = mutableListOf<String>()
        // Turns the HTTP interceptors feature flag on before adding the interceptor and building
        // the client.
        DebugFeatures.toggleFeatureFlag(DynamicInterceptors.EnableHttpInterceptors, true)
        // Records each request's URL and passes the request on unchanged, so the real response
        // still comes back.
        DynamicInterceptors.add("NetworkModuleTest") { chain -> seen.add(chain.request().url.toString()); chain.proceed(chain.request()) }
        // The client comes from the same component the app uses, so the interceptors and the
        // logger are those the app installs.
        val client = DaggerApplicationComponent.builder()
            .setApplicationModule(ApplicationModule(RuntimeEnvironment.getApplication())).build().generalHttpClient
        val url = DataLoader.getRemoteConfigurationUrl()

        client.doGet(url, null)

        assertEquals(listOf(url), seen)
        // The logger writes "GET <url>: <status>" under its tag, and the stub server answered 200.
        assertTrue(ShadowLog.getLogsForTag("NetworkRequestLogger").any { it.msg.startsWith("GET $url: 200") })
    }
}
