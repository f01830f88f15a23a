package synergy.client2

import android.app.Application
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import callback.SynergyClientDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** PC connect: the synergy client follows the system's PC connect state and tells its delegate. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServiceSynergyClientTest {

    @Test
    fun pcConnectStateChangeReachesTheDelegate() {
        val context = RuntimeEnvironment.getApplication()
        val resolver = context.contentResolver
        Settings.Secure.putInt(resolver, "pc_connect_support", 1)
        Settings.Secure.putInt(resolver, "pc_connect_state", 0)
        val reported = mutableListOf<Boolean>()
        val client = ServiceSynergyClient(context)
        client.registerDelegate(object : SynergyClientDelegate {
            override fun onSynergyEnabled(isEnable: Boolean) {
                reported.add(isEnable)
            }

            override fun onOpen() {}

            override fun onClose() {}
        })
        client.init()

        Settings.Secure.putInt(resolver, "pc_connect_state", 2)
        client.stateObserver.onChange(false, Settings.Secure.getUriFor("pc_connect_state"))
        Settings.Secure.putInt(resolver, "pc_connect_state", 3)
        client.stateObserver.onChange(false, Settings.Secure.getUriFor("pc_connect_state"))

        assertEquals(listOf(true, false), reported)
    }
}
