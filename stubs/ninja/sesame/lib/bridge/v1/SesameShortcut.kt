package ninja.sesame.lib.bridge.v1

/**
 * Stands in for the Sesame bridge library: a shortcut the Sesame app (the host) hands over. Its
 * package is null when Sesame does not name one.
 */
class SesameShortcut(val packageName: String?)
