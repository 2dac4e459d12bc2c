/*
 * Gives the names of every package the package manager returns, as a set built anew on each read.
 */
package dralalio.launcher.core

import android.content.Context

class PackageRepository(private val context: Context) {
    val installedPackages: Set<String>
        get() = context.packageManager.getInstalledPackages(0).mapTo(HashSet()) { it.packageName }
}
