/*
 * Exercises UpgradeModel against a local server that is started on a temporary folder and whose
 * address is passed through the fenrorex.server property. publish writes a package and, next to
 * it, a properties file describing it. The callback queues each event, and await drains that queue
 * while running the main looper. The tests cover no newer version, intercepted and immediate
 * downloads, reuse of a saved package until its MD5 no longer matches, version comparison,
 * starting the installer and an unreachable server.
 */
package com.fenrorex.model.upgrade

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import com.fenrorex.model.upgrade.entity.UpgradeDetails
import com.fenrorex.server.StandInServer
import com.fenrorex.universal.utils.MD5
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class UpgradeModelTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var folder: File
    private lateinit var server: HttpServer
    private val events = LinkedBlockingQueue<String>()
    /**
     * This is what onDownlaodIntercept returns; true holds the download until download() is
     * called, and false lets it start at once.
     */
    private var intercept = true
    private var have: UpgradeDetails? = null
    /**
     * The last progress pair reported, as bytes done to total bytes.
     */
    private var progress = 0L to 0L

    private val callback = object : ICallback {
        override fun onError(errorCode: Int) { events.add("error") }
        override fun onDownlaodIntercept(details: UpgradeDetails) = intercept
        override fun onDownloading(progressByte: Long, totalByte: Long) { progress = progressByte to totalByte }
        override fun onHaveDownloaded(details: UpgradeDetails) { have = details; events.add("have") }
        override fun onNoUpgrade() { events.add("none") }
        override fun onUpgradeable(details: UpgradeDetails): Boolean {
            events.add("upgradeable " + details.versionName)
            return true
        }
    }

    @Before
    fun setUp() {
        folder = tmp.newFolder()
        server = StandInServer.start(0, folder)
        // Port 0 picks a free port; tearDown clears the property again.
        System.setProperty("fenrorex.server", "http://127.0.0.1:${server.address.port}/")
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty("fenrorex.server")
    }

    private fun publish(name: String, version: String, content: String): File {
        // Example: V9.0.0 gives versionCode 900 and V1.10.0 gives 1100, since only the digits are
        // kept.
        File(folder, "$name.properties").writeText(
                "type=1\nversionName=$version\nversionCode=${version.filter { it.isDigit() }}\nforce=true\ndescription=fixes\n")
        return File(folder, name).apply { writeText(content) }
    }

    private fun model() = UpgradeModel(context).apply { setCallback(callback) }

    /** Runs the main looper until the next event arrives. */
    private fun await(): String {
        // Up to 2000 rounds of idle plus a 5 ms sleep, at least ten seconds before failing; poll
        // returns null while the queue is empty.
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            events.poll()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("no event")
    }

    private fun downloadNewer(version: String = "V9.0.0"): File {
        val pkg = publish("app.apk", version, "new package")
        val model = model()
        model.checkUpgrade()
        assertEquals("upgradeable $version", await())
        // With intercept on, the model waits in DOWNLOADABLE after onUpgradeable returns true.
        assertEquals(UpgradeState.DOWNLOADABLE, model.getUpgradeState())
        model.download()
        assertEquals("have", await())
        assertEquals(UpgradeState.HAVE_DOWNLOAD, model.getUpgradeState())
        return pkg
    }

    @Test
    fun nothingNewerReportsNoUpgrade() {
        // V0.9.0 is expected to be no newer than the app's own version, so the model reports none
        // and returns to IDLE.
        publish("old.apk", "V0.9.0", "old package")
        val model = model()
        model.checkUpgrade()
        assertEquals("none", await())
        assertEquals(UpgradeState.IDLE, model.getUpgradeState())
    }

    @Test
    fun newerPackageDownloadsWhenResumed() {
        val pkg = downloadNewer()
        val details = have!!
        assertEquals("new package", File(details.packagePath!!).readText())
        assertEquals(MD5.md5(pkg), details.md5)
        // Progress must end at the full file length, matching the total.
        assertEquals(pkg.length() to pkg.length(), progress)
        assertEquals(details, Preferences.getUpgrade(context))
    }

    @Test
    fun notInterceptedDownloadsAtOnce() {
        publish("app.apk", "V9.0.0", "new package")
        intercept = false
        val model = model()
        model.checkUpgrade()
        assertEquals("upgradeable V9.0.0", await())
        assertEquals("have", await())
        assertEquals(UpgradeState.HAVE_DOWNLOAD, model.getUpgradeState())
    }

    @Test
    fun savedPackageIsReportedWithoutServerUntilItsMd5Fails() {
        downloadNewer()
        val path = have!!.packagePath!!
        have = null
        // With a saved package, checkUpgrade reports it at once and returns HAVE_DOWNLOAD, so the
        // event is already queued and is polled without running the looper.
        assertEquals(UpgradeState.HAVE_DOWNLOAD, model().checkUpgrade())
        assertEquals("have", events.poll())
        assertEquals(path, have!!.packagePath)

        // Appending changes the file's MD5, so the next check deletes the saved package and asks
        // the server again.
        File(path).appendText(" changed")
        assertEquals(UpgradeState.CHECKING_UPDATES, model().checkUpgrade())
        assertFalse(File(path).exists())
        assertEquals("upgradeable V9.0.0", await())
    }

    @Test
    fun savedPackageComparesVersionNumbers() {
        // A plain string comparison would rank V1.9.0 above V1.10.0, so HAVE_DOWNLOAD here needs
        // the version parts compared as numbers.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "V1.9.0"
        downloadNewer("V1.10.0")
        assertEquals(UpgradeState.HAVE_DOWNLOAD, model().checkUpgrade())
    }

    @Test
    fun installStartsTheLauncher() {
        val details = UpgradeDetails(1, UPConstant.UPGRADE_FORCE, "fixes", "V9.0.0", "9", "/data/app.apk", 5, "abc")
        val model = model()
        model.install(details)
        val intent = shadowOf(context).nextStartedActivity
        // install starts an activity of another package and passes the details and this app's
        // package name as extras.
        assertEquals(ComponentName("com.fenrorex.upgrade", "com.fenrorex.upgrade.Launcher"), intent.component)
        assertEquals(1, intent.getIntExtra(UPConstant.EXTRA_UPGRADE_TYPE, -1))
        assertEquals("/data/app.apk", intent.getStringExtra(UPConstant.EXTRA_PATH))
        assertEquals(context.packageName, intent.getStringExtra(UPConstant.EXTRA_PACKET_NAME))
        assertEquals("V9.0.0", intent.getStringExtra(UPConstant.EXTRA_APP_VERSION))
        assertEquals("abc", intent.getStringExtra(UPConstant.EXTRA_MD5))
        assertEquals(UPConstant.UPGRADE_FORCE, intent.getIntExtra(UPConstant.EXTRA_FORCE, -1))
        assertEquals(UpgradeState.INSTALLATION, model.getUpgradeState())
    }

    @Test
    fun unreachableServerReportsError() {
        // Stopping the server before the check makes the connection fail.
        server.stop(0)
        val model = model()
        model.checkUpgrade()
        assertEquals("error", await())
        assertEquals(UpgradeState.IDLE, model.getUpgradeState())
        // The error is the only event raised.
        assertTrue(events.isEmpty())
    }
}
