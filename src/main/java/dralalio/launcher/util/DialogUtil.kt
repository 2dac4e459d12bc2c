/*
 * Builds and shows the launcher's small dialogs: a usage summary computed off the main thread, a
 * confirmation that adds an item to the blacklist and reloads settings, a plain explanation box,
 * and a bottom sheet for the analytics choice. Each function creates its dialog and shows it at
 * once. A choice is passed on through the launcher's database and settings, or through the given
 * callback.
 */
package dralalio.launcher.util

import android.app.Activity
import app.AnalyticsCallback
import app.DialogBuilder
import app.core.ItemModel
import app.ReloadCallback
import dralalio.launcher.R
import dralalio.launcher.core.DialogHost
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DialogUtil {
    /**
     * Runs as a coroutine launched on the launcher, so the text is built on the IO dispatcher and
     * the dialog is created only after withContext returns it.
     */
    fun showUsageDump(launcher: LauncherCore, activity: Activity) {
        launcher.launch {
            val usageDump: String = withContext(Dispatchers.IO) {
                val usageData = launcher.usageData.entries
                // Only entries with a nonzero count are listed, highest first; zero-count entries
                // appear only in the rarely tally.
                val appUsages = usageData.filter { it.count != 0 }.sortedByDescending { it.count }
                val threshold: Int = launcher.settings.config.usage.threshold
                // For example, with threshold 10 and counts 15, 10 and 3, often is 1 and
                // occasionally is 2, because a count equal to the threshold does not count as
                // often.
                val countOften = appUsages.count { it.count > threshold }
                val header = "Number of ... used apps: " +
                        "\noften: $countOften " +
                        "\noccasionally: ${appUsages.size - countOften}" +
                        "\nrarely: ${usageData.size - appUsages.size}" +
                        "\n\nAt least occasionally used (usage > $threshold means often used):\n"
                appUsages.joinToString(separator = "\n", prefix = header) { "${it.name} (${it.count})" }
            }
            val title = activity.getString(R.string.dialog_debug_dump_usage)
            val builder = DialogBuilder(activity)
            builder.title(text = title)
            builder.message(text = usageDump)
            builder.positiveButton(R.string.dialog_debug_button_share) {
                // Shares exactly the text that was displayed.
                ClipboardUtils.share(activity, usageDump, title, title)
            }
            builder.negativeButton(R.string.button_cancel)
            builder.show()
        }
    }

    fun showBlacklistAddDialog(launcher: LauncherCore, activity: Activity, item: ItemModel) {
        val builder = DialogBuilder(activity)
        builder.title(text = item.name)
        builder.subtitle(text = item.packageName)
        builder.message(R.string.app_options_app_list_blacklist_add_summary)
        builder.positiveButton(R.string.app_options_blacklist_add) {
            // Runs only on the positive click; cancelling leaves the blacklist unchanged.
            launcher.database.blacklist.add(item)
            // Refreshes settings after the add so the launcher reloads with the item blacklisted.
            launcher.settings.refresh(ReloadCallback(launcher))
        }
        builder.negativeButton(R.string.button_cancel)
        builder.show()
    }

    fun showEditIconOrNameDialog(activity: Activity) {
        val builder = DialogBuilder(activity)
        builder.title(R.string.app_options_edit_icon_or_name)
        builder.message(R.string.app_options_edit_icon_or_name_explanation)
        builder.positiveButton(R.string.button_okay)
        builder.show()
    }

    /**
     * The enabled flag only selects the label pair, so the item always reports true and the
     * negative button false, whatever the current state.
     */
    fun showAnalyticsDialog(host: DialogHost, callback: AnalyticsCallback, enabled: Boolean) {
        host.apply {
            // Joins the two strings through the concatenation_newline format resource.
            val message = context.getString(
                R.string.concatenation_newline,
                context.getString(R.string.dialog_analytics_beta_info),
                context.getString(R.string.dialog_analytics_text)
            )
            dialogs.show(BottomSheetDialog(host) {
                title(R.string.pref_analytics)
                message(message)
                addItem(
                    if (enabled) R.string.dialog_analytics_enabled_positive else R.string.dialog_analytics_disabled_positive,
                    onClick = { _, _ -> callback.onChoice(true) }
                )
                negativeButton(if (enabled) R.string.dialog_analytics_enabled_negative else R.string.dialog_analytics_disabled_negative) { _, _ -> callback.onChoice(false) }
            })
        }
    }
}
