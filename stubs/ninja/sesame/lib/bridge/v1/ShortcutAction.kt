package ninja.sesame.lib.bridge.v1

import android.content.Intent

/**
 * Stands in for the Sesame bridge library: one action of a shortcut, as the Sesame app (the host)
 * hands it over, with its category (such as "call"), its label and the intent it starts.
 */
class ShortcutAction(val category: String, val label: String?, val intent: Intent)
