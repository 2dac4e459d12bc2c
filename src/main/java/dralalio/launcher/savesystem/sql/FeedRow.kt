package dralalio.launcher.savesystem.sql

/**
 * One row of the Feed table: the item (itemId, itemType) at position itemIndex of the list kept
 * under (id, type).
 */
class FeedRow(val id: Int, val type: Int, val itemId: Int, val itemType: Int, val itemIndex: Int) {
    val key: ItemKey
        get() = ItemKey(itemId, itemType)
}
