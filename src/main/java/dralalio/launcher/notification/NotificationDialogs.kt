/*
 * Builds the bottom-sheet dialogs for notification features: the latest logged notification,
 * advice for unreliable notifications with a manufacturer-specific link, enabling notification
 * dots, and requesting notification access. Each dialog is handed to core.dialogs for display. The
 * broken-notifications, dots and missing-access dialogs all route their cancel button into the
 * private cancellation dialog, so dismissing any of them can lead to an offer to give up access.
 * The prompt flag is set to true when the user goes to grant access and cleared when they give it
 * up, in both the helper and the settings.
 */
package dralalio.launcher.notification

import android.content.Context
import android.os.Build
import common.EmptyNotice
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.BottomSheetDialog
import dralalio.launcher.util.ClipboardUtils
import dralalio.launcher.util.UrlUtils

object NotificationDialogs {
	// Offers to give up notification access; only shown while access is granted.
	private fun showNotificationAccessDialog(helper: NotificationAccessHelper, core: LauncherCore) {
		// With access not granted, cancelling any of the three dialogs below simply ends here and
		// no second sheet appears.
		if (!helper.isAccessGranted)
			return

		core.dialogs.show(BottomSheetDialog(core) { builder ->
			with(builder) {
				setTitle(R.string.notification_access_cancellation_title)
				setText(R.string.notification_access_cancellation_text)

				// Giving up access clears the prompt state in both the helper and the settings,
				// undoing the true values written by the missing-access dialog.
				addButton(R.string.notification_access_cancellation_positive) { _, _ ->
					helper.setPromptShown(false)
					helper.dismissPrompt()
					core.settings.setNotificationPrompt(false)
				}

				// Declining is recorded only in settings; the prompt state is left as it was.
				setNegativeButton(R.string.notification_access_cancellation_negative) { _, _ ->
					core.settings.markAccessDeclined()
				}
			}
		})
	}

	object DontKillMyAppUrls {
		// Manufacturers without their own page fall back to the general one.
		fun buildManufacturerUrl(context: Context): String {
			val manufacturers = arrayOf("huawei", "samsung", "oneplus", "xiaomi", "meizu", "asus", "wiko",
				"lenovo", "oppo", "nokia", "sony", "google", "htc")
			// String.lowercase() ignores the locale, so "Samsung" gives dontkillmyapp.com/samsung,
			// while "Motorola", not in the list, gives dontkillmyapp.com/general.
			val deviceBrand = Build.MANUFACTURER.lowercase()
			return "https://dontkillmyapp.com/" + (if (deviceBrand in manufacturers) deviceBrand else "general")
		}
	}

	fun showNotificationLogDialog(core: LauncherCore) {
		val notification = core.notificationLog.latestSnapshot()
		// No snapshot means nothing has been logged yet, so a short notice is shown instead of an
		// empty dialog.
		if (notification == null) {
			EmptyNotice.show(
				core.context)
			return
		}

		// The text is read once, so the copy button copies exactly what the dialog shows.
		val text = notification.text()
		core.dialogs.show(BottomSheetDialog(core) { builder ->
			builder.setTitle(R.string.dialog_notif_log_title)
			builder.setText(text)

			builder.addButton(R.string.dialog_notif_log_button_positive) { _, _ ->
				ClipboardUtils.copyToClipboard(core.context, text)
			}

			builder.addCloseButton(R.string.button_cancel)
		})
	}

	fun showBrokenNotificationsDialog(helper: NotificationAccessHelper, core: LauncherCore) {
		val context = core.context
		val url = DontKillMyAppUrls.buildManufacturerUrl(context)

		// The body reads: explanation, a newline, the link sentence, a newline, then the restart
		// hint in parentheses.
		val text = StringBuilder().apply {
			append(context.getString(R.string.dialog_notifications_broken_text_explanation))
			append('\n')
			// The link sentence is filled with the site name and the untranslated app name.
			append(context.getString(R.string.dialog_notifications_broken_text_link,
				"dontkillmyapp.com", context.getString(R.string.app_name_untranslated)))
			append('\n')
			append('(')
			append(context.getString(R.string.dialog_notifications_broken_text_restart))
			append(')')
		}

		core.dialogs.show(BottomSheetDialog(core) { builder ->
			with(builder) {
				setTitle(R.string.dialog_notifications_broken_title)
				setText(text)

				addButton(R.string.dialog_notifications_broken_button_link) { _, _ ->
					UrlUtils.openUrl(context, url)
				}

				setNegativeButton(R.string.button_cancel) { _, _ ->
					showNotificationAccessDialog(helper, core)
				}
			}
		})
	}

	fun showNotificationDotsDialog(helper: NotificationAccessHelper, core: LauncherCore) {
		core.dialogs.show(BottomSheetDialog(core) { builder ->
			with(builder) {
				setTitle(R.string.notification_dots_enable_title_short)
				setText(R.string.notification_dots_enable_text)

				addButton(R.string.title_change_settings) { _, _ ->
					NotificationAccessHelper.openDotsSettings(core.context)
					// The event is logged only after the settings screen has been asked to open.
					core.settings.logEvent("notif_badging_dialog_positive")
				}

				setNegativeButton(R.string.button_cancel) { _, _ ->
					showNotificationAccessDialog(helper, core)
				}
			}
		})
	}

	fun showMissingNotificationAccessDialog(helper: NotificationAccessHelper, core: LauncherCore) {
		val context = core.context

		core.dialogs.show(BottomSheetDialog(core) { builder ->
			with(builder) {
				setTitle(R.string.title_missing_notification_access)
				setIcon(R.mipmap.ic_launcher, false)
				// The explanation and the note are joined through a resource pattern that places a
				// blank line between them.
				setText(context.getString(R.string.concatenation_double_newline,
					context.getString(R.string.notification_access_explanation),
					context.getString(R.string.notification_access_note)))

				addButton(R.string.title_change_settings) { _, _ ->
					helper.setPromptShown(true)
					NotificationAccessHelper.openAccessSettings(context)
					core.settings.setNotificationPrompt(true)
				}

				setNegativeButton(R.string.button_cancel) { _, _ ->
					showNotificationAccessDialog(helper, core)
				}
			}
		})
	}

}
