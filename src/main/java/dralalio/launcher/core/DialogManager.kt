package dralalio.launcher.core

import dralalio.launcher.dialog.BottomSheetDialog

// Shows one bottom sheet at a time: a new one replaces the one showing.
class DialogManager {
    var current: BottomSheetDialog? = null
        private set

    fun show(dialog: BottomSheetDialog) {
        current?.dismiss()
        current = dialog
        dialog.show()
    }
}
