package dralalio.launcher.util

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.os.Build
import android.os.UserHandle
import app.core.ExperimentConfig
import app.core.FileReport
import app.core.MapEntry
import com.google.protobuf.InvalidProtocolBufferException
import common.ErrorInfo
import common.ResolvedActivity
import dralalio.launcher.Launch
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.util.ReflectionHelpers.callConstructor

@RunWith(RobolectricTestRunner::class)
class ValueTypesTest {
    private val a by lazy { Launch.start() }
    private val core get() = a.core
    private val P = "com.example.mail"

    private fun info(user: UserHandle) = callConstructor(LauncherActivityInfo::class.java, from(Context::class.java, a),
        from(LauncherActivityInfoInternal::class.java, LauncherActivityInfoInternal(ActivityInfo().apply { packageName = P; name = "$P.Main" }, null, user)))

    @Test fun keysOfTheLaunchersActivities() {
        val me = core.user.handle
        val key = ActivityUserKey(info(me))
        assertEquals(key, ActivityUserKey(core, ResolvedActivity(P, "$P.Main", core.user.id)))
        assertEquals(key, ActivityUserKey(PackageUserHandle(P, me), "$P.Main"))
        assertEquals(key.hashCode(), ActivityUserKey(P, "$P.Main", me).hashCode())
        assertEquals(PackageUserHandle(P, me), ActivityUserKey(P, "$P.Other", me).toKey())
        val entry = LauncherAppEntry(core.userRegistry, info(me))
        assertEquals(PackageUserKey(P, core.user.id), entry.toKey())
        assertSame(a.window.decorView, DecorViewProvider(a)())
    }

    @Test fun keyEqualityBranches() {
        assertNull(ActivityUserKey(core, ResolvedActivity(P, "c", 999)).user)
        assertEquals(ActivityUserKey(P, "c", null), ActivityUserKey(P, "c", null))
        assertNotEquals(ActivityUserKey(P, "c", null), ActivityUserKey(P, "c", core.user.handle))
        assertNotEquals(ActivityUserKey(P, "c", null), ActivityUserKey(P, "d", null))
        assertNotEquals(PackageUserHandle(P, null), PackageUserHandle(P, core.user.handle))
        assertNotEquals(LauncherAppEntry(P, "c", 0), LauncherAppEntry(P, "d", 0))
        assertEquals(PackageUserKey(P, 1).hashCode(), PackageUserKey(P, 1).hashCode())
        assertNotEquals(PackageUserKey(P, 1), PackageUserKey(P, 2))
        assertNotEquals(PackageUserKey(P, 1), PackageUserKey("x", 1))
    }

    private enum class E { A, B }

    @Test fun exceptionMessagesAndCodes() {
        assertEquals("Error code 3: boom", PVException(3, ErrorInfo("r"), RuntimeException("boom")).message)
        for (cause in listOf(null, RuntimeException())) assertEquals("Error code 3: No message attached.", PVException(3, ErrorInfo("r"), cause).message)
        assertEquals(listOf(2, 3, 4, 7, 9, 10), (0..11).filter { PVException(it, ErrorInfo("r"), null).isTransientError })
        assertEquals(listOf(0), (-1..11).filter { PVException(it, ErrorInfo("r"), null).isSuccessCode })
        assertEquals("Server connection exception: no cause message", ServerConnectionException(true).message)
        assertEquals("Server connection exception: down", ServerConnectionException(false, Exception("down")).message)
        assertTrue(ServerConnectionException(true).isRetryable); assertFalse(ServerConnectionException(false).isRetryable)
        assertEquals(listOf("case 1", "case 7", "case null", "case null").map { "switch default type error: $it" },
            listOf(SwitchCaseException(E.B), SwitchCaseException(7), SwitchCaseException(null as Int?), SwitchCaseException(null as E?)).map { it.message })
    }

    @Test fun systemStateOnTheLauncher() {
        core.prefs.edit().clear().commit()
        val store = SystemStateStore(core)
        assertTrue(store.isStateChanged())
        store.saveState()
        assertFalse(store.isStateChanged())
        val tags = a.resources.configuration.locales.toLanguageTags()
        assertTrue(core.prefs.all.containsValue("$tags-${core.packageInfo.versionCode}-${Build.VERSION.SDK_INT}-1"))
        val before = System.currentTimeMillis()
        val now = SystemStateStore.getLastUpdatedTime(core)
        assertTrue(now >= before); assertEquals(now, SystemStateStore.getLastUpdatedTime(core))
        core.prefs.edit().putLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", 0).commit()
        assertTrue(SystemStateStore.getLastUpdatedTime(core) >= before)
    }

    @Test fun fileReportDescribesAndRemovesItsFile() {
        val file = File.createTempFile("crash-1", ".stacktrace")
        val meta = hashMapOf("k" to "v")
        val report = FileReport(file, meta); meta["k"] = "w"
        assertEquals(file.name.removeSuffix(".stacktrace"), report.identifier)
        assertArrayEquals(arrayOf(file), report.files)
        assertEquals(mapOf("k" to "v"), report.metadata)
        assertThrows(UnsupportedOperationException::class.java) { report.metadata["x"] = "y" }
        report.remove()
        assertFalse(file.exists())
        assertTrue(ShadowLog.getLogs().any { it.msg == "Removing report at ${file.path}" })
    }

    @Test fun protobufMessagesParseAndSerialise() {
        val e = MapEntry.getDefaultInstance().parserForType.parseFrom(byteArrayOf(10, 1, 'k'.code.toByte(), 18, 2, 1, 2))
        assertEquals("k", e.key); assertArrayEquals(byteArrayOf(1, 2), e.value.toByteArray())
        val bytes = byteArrayOf(8, 5)
        assertArrayEquals(bytes, ExperimentConfig.getDefaultInstance().parserForType.parseFrom(bytes).toByteArray())
        assertEquals(0, ExperimentConfig.getDefaultInstance().serializedSize)
        assertThrows(InvalidProtocolBufferException::class.java) { MapEntry.getDefaultInstance().parserForType.parseFrom(byteArrayOf(10, 5, 1)) }
    }
}
