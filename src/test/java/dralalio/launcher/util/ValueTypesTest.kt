/*
 * Tests the launcher's small value types and helpers: activity and package keys, exception
 * messages and error-code classes, the stored system-state fingerprint, file crash reports and
 * generated protobuf parsers. Each test starts from the lazily launched activity and its core
 * object, and most assertions compare values that were built in different ways.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.pm.*
import android.os.*
import app.core.*
import com.google.protobuf.InvalidProtocolBufferException
import common.*
import dralalio.launcher.Launch
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ValueTypesTest {
    private val a by lazy { Launch.start() }
    private val core get() = a.core
    private val p = "a.mail"
    private val c = "$p.Main"
    /**
     * The preference key that holds the last database update time.
     */
    private val K = "dralalio.launcher.key.LAST_UPDATED_DB_TIME"

    @Test fun activityKeys() {
        val me = core.user.handle
        // The LauncherActivityInfo constructor is not public, so reflection builds one for
        // activity c of package p under the current user.
        val info = LauncherActivityInfo::class.java.getDeclaredConstructor(Context::class.java, LauncherActivityInfoInternal::class.java)
            .apply { isAccessible = true }.newInstance(a, LauncherActivityInfoInternal(ActivityInfo().apply { packageName = p; name = c }, null, me))
        val key = ActivityUserKey(info)
        // Keys built from the activity info, from a resolved activity and from a package handle
        // plus class name must all be equal.
        assertEquals(key, ActivityUserKey(core, ResolvedActivity(p, c, core.user.id)))
        assertEquals(key, ActivityUserKey(PackageUserHandle(p, me), c))
        // toKey drops the class name, so any activity of p maps to the same package key.
        assertEquals(PackageUserHandle(p, me), ActivityUserKey(p, "$p.Other", me).toKey())
        assertEquals(PackageUserKey(p, core.user.id), LauncherAppEntry(core.userRegistry, info).toKey())
        assertSame(a.window.decorView, DecorViewProvider(a)())
        // A user id with no matching user gives a key whose user is null.
        assertNull(ActivityUserKey(core, ResolvedActivity(p, c, 999)).user)
        assertEquals(ActivityUserKey(p, c, null), ActivityUserKey(p, c, null))
        assertNotEquals(ActivityUserKey(p, c, null), ActivityUserKey(p, c, me))
        assertNotEquals(PackageUserKey(p, 1), PackageUserKey(p, 2))
    }

    @Test fun exceptionMessagesAndCodes() {
        fun pv(code: Int, cause: Throwable? = null) = PVException(code, ErrorInfo("r"), cause)
        assertEquals("Error code 3: boom", pv(3, Exception("boom")).message)
        assertEquals("Error code 3: No message attached.", pv(3, Exception()).message)
        // Across -1 to 11, only these codes count as transient, and only 0 counts as success.
        assertEquals(listOf(2, 3, 4, 7, 9, 10), (-1..11).filter { pv(it).isTransientError })
        assertEquals(listOf(0), (-1..11).filter { pv(it).isSuccessCode })
        assertEquals("Server connection exception: no cause message", ServerConnectionException(true).message)
        // The message carries an enum's ordinal (RUNNABLE is 1), an int as it is, or "null".
        assertEquals(listOf("1", "7", "null").map { "switch default type error: case $it" },
            listOf(SwitchCaseException(Thread.State.RUNNABLE), SwitchCaseException(7), SwitchCaseException(null as Enum<*>?)).map { it.message })
    }

    @Test fun systemState() {
        // Clearing the preferences removes any saved state, so the fresh store reports a change.
        core.prefs.edit().clear().commit()
        val store = SystemStateStore(core)
        assertTrue(store.isStateChanged())
        store.saveState(); assertFalse(store.isStateChanged())
        // The saved fingerprint joins the locale tags, the app version code, the SDK level and a
        // trailing 1 with dashes.
        assertTrue(core.prefs.all.containsValue("${a.resources.configuration.locales.toLanguageTags()}-${core.packageInfo.versionCode}-${Build.VERSION.SDK_INT}-1"))
        // The first call stores the current time when none is saved and returns it.
        val now = SystemStateStore.getLastUpdatedTime(core)
        assertEquals(now, core.prefs.getLong(K, -1))
        core.prefs.edit().putLong(K, 0).commit()
        // A stored 0 counts as unset and is replaced by a time no earlier than the first.
        assertTrue(SystemStateStore.getLastUpdatedTime(core) >= now)
    }

    @Test fun fileReportRemovesItsFile() {
        val file = File.createTempFile("crash", ".log")
        val meta = hashMapOf("k" to "v")
        // The map is changed after construction, and the report still shows "v", so it keeps its
        // own copy, which also refuses changes.
        val report = FileReport(file, meta); meta["k"] = "w"
        // The identifier is the file name without its ".log" suffix.
        assertEquals(file.name.removeSuffix(".log"), report.identifier)
        assertEquals(mapOf("k" to "v"), report.metadata)
        assertThrows(UnsupportedOperationException::class.java) { report.metadata["x"] = "y" }
        report.remove()
        assertFalse(file.exists())
        assertTrue(ShadowLog.getLogs().any { it.msg == "Removing report at ${file.path}" })
    }

    @Test fun protobufMessagesParse() {
        val entry = MapEntry.getDefaultInstance().parserForType
        val e = entry.parseFrom(byteArrayOf(10, 1, 107, 18, 2, 1, 2))
        assertEquals("k", e.key); assertArrayEquals(byteArrayOf(1, 2), e.value.toByteArray())
        // Parsing and then serializing the config gives back the same bytes.
        assertArrayEquals(byteArrayOf(8, 5), ExperimentConfig.getDefaultInstance().parserForType.parseFrom(byteArrayOf(8, 5)).toByteArray())
        assertThrows(InvalidProtocolBufferException::class.java) { entry.parseFrom(byteArrayOf(10, 5, 1)) }
    }
}
