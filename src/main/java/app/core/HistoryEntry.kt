package app.core

import dralalio.launcher.savesystem.sql.ItemKey

/** One row of the Oc table: the item opened at date (the row's key), with its flags. */
class HistoryEntry(val date: Long, val itemKey: ItemKey?, val flags: Long)
