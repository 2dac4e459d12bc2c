package dralalio.launcher.savesystem.sql

/**
 * Identifies a stored item by its id and its type (0 for an app). Two keys are equal when both
 * parts are, so a key can be looked up in lists and sets of keys.
 */
data class ItemKey(val itemId: Int, val itemType: Int)
