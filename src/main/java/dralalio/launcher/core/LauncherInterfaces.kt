/*
 * Each interface exposes the slice of the launcher that one kind of caller needs. DialogHost and
 * HomeScreen give a context and a dialog manager. Core and Launcher are coroutine scopes, so their
 * holders can launch work that ends with the implementing scope. Several interfaces declare the
 * same context property, and an implementing class satisfies all of them with one override.
 */
package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import app.core.SelectedItem
import dralalio.launcher.savesystem.sql.DataBase
import kotlinx.coroutines.CoroutineScope

// The launcher object under the names its parts use; LauncherCore implements each of them.

interface DialogHost {
    val context: Context
    val dialogs: DialogManager
}

interface HomeScreen : DialogHost {
    fun context(): Context
    fun dialogManager(): DialogManager
}

interface Core : CoroutineScope {
    val selection: MutableList<SelectedItem?>
    fun database(): DataBase
}

interface Launcher : CoroutineScope {
    val context: Context
    val currentContext: Context
    val preferences: SharedPreferences
    val packageRepository: PackageRepository
}

interface LauncherContext {
    val context: Context
    val user: LauncherUser
}

interface LauncherApp {
    val context: Context
    val prefs: SharedPreferences
    val packageInfo: PackageInfo
    val userRegistry: UserRegistry
}
