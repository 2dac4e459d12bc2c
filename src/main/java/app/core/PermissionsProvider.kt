/*
 * Exposes a Permissions object to code that needs it.
 */
package app.core

import dralalio.launcher.core.Permissions

interface PermissionsProvider {
    val permissions: Permissions
}
