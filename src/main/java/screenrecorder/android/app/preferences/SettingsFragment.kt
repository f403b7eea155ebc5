/*
 * Settings screen that keeps summaries, resolution choices, the audio switch and the save folder
 * in step with stored preferences. onSharedPreferenceChanged is the central handler.
 * SharedPreferences calls it while the fragment is resumed, and refreshPreferenceSummaries calls
 * it directly to fill summaries at creation. Turning audio on starts a permission request, whose
 * result goes through updateAudioPermission. Tapping the save location opens a dialog that can
 * launch the system folder picker, and onActivityResult stores the chosen folder through
 * PreferenceHelper.
 */
package screenrecorder.android.app.preferences

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.DisplayMetrics
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import screenrecorder.android.app.R
import screenrecorder.android.app.services.StorageType

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onCreatePreferences, before any other method here reads it.
     */
    private lateinit var preferenceHelper: PreferenceHelper
    /**
     * The !! lookup below makes a missing key in the XML fail at creation.
     */
    private lateinit var recordAudioPreference: SwitchPreference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings)

        preferenceHelper = PreferenceHelper(
            requireContext(), preferenceScreen.sharedPreferences
        )

        findPreference<ListPreference>(getString(R.string.pref_key_resolution))?.let {
            updateResolutionEntries(it)
        }

        recordAudioPreference = findPreference(getString(R.string.pref_key_audio))!!
        // Checks a stored "on" value at startup: if the permission is gone, the switch is turned
        // off and a dialog explains why.
        updateAudioPermission()

        // The listener is only registered in onResume, so existing values are pushed through the
        // handler once here to fill their summaries.
        refreshPreferenceSummaries(
            R.string.pref_key_file_prefix, R.string.pref_key_save_location,
        )
    }

    private fun refreshPreferenceSummaries(@StringRes vararg preferenceKeys: Int) {
        preferenceKeys.forEach { settingsKey ->
            val settings = preferenceScreen.sharedPreferences
            val prefKey = getString(settingsKey)

            // Reusing the change handler makes the first summary and later updates come from the
            // same code.
            onSharedPreferenceChanged(settings, prefKey)
        }
    }

    private fun requestRecordAudioPermission() {
        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        // The result arrives in onRequestPermissionsResult under this request code.
        requestPermissions(permissions, REQUEST_CODE_AUDIO_PERMISSION)
    }

    private object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.cancel()
        }
    }

    private object PermissionDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object SettingsDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        // Re-reads the switch and the current grant instead of grantResults, so a denial unchecks
        // the switch and shows the dialog again.
        if (requestCode == REQUEST_CODE_AUDIO_PERMISSION) {
            updateAudioPermission()
        }
    }

    override fun onResume() {
        super.onResume()
        // Listening only while resumed keeps callbacks, which can show dialogs, from running when
        // the fragment is not in front.
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    private fun updateAudioPermission() {
        if (recordAudioPreference.isChecked) {
            val hasPermission = ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED

            if (hasPermission) return
            // Turned off before asking, so the stored value is on only while the permission is
            // held. Granting it later does not switch it back on; the user has to re-enable it.
            recordAudioPreference.isChecked = false

            // This is true after a plain denial, so the dialog offers to ask again. It is false
            // before any request or after "don't ask again", so the dialog sends the user to the
            // app's system settings page instead.
            val shouldShowRationale =
                shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)

            // Each branch pairs a builder with the listener for its Cancel button, and both are
            // unpacked below.
            val dialogBuilder = if (shouldShowRationale) {
                MaterialAlertDialogBuilder(requireContext())
                    .setMessage(R.string.audio_permission_need)
                    .setPositiveButton(R.string.dialog_ask_again) { _, _ ->
                        requestRecordAudioPermission()
                    } to PermissionDismissListener
            } else {
                MaterialAlertDialogBuilder(requireContext())
                    .setMessage(R.string.audio_permission_need)
                    .setPositiveButton(R.string.dialog_open_app_settings) { _, _ ->
                        val packageUri = Uri.fromParts("package", requireActivity().packageName, null)
                        startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri))
                    } to SettingsDismissListener
            }
            val (dialog, dismissListener) = dialogBuilder
            dialog.setNegativeButton(android.R.string.cancel, dismissListener)
                .show()
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        when (key) {
            getString(R.string.pref_key_save_location) -> {
                val location = preferenceHelper.getSaveUri()?.uri
                findPreference<Preference>(key)?.summary = location?.let {
                    getDisplayPath(it)
                } ?: "Click to choose where to save the recordings"
            }
            getString(R.string.pref_key_resolution) -> {
                val resolutionPref: ListPreference = findPreference(key)!!
                updateResolutionEntries(resolutionPref)
            }
            getString(R.string.pref_key_audio) -> {
                // Only turning the switch on asks for permission; turning it off needs nothing.
                if (recordAudioPreference.isChecked) {
                    requestRecordAudioPermission()
                }
            }
            getString(R.string.pref_key_file_prefix) -> {
                val filePrefix = sharedPreferences.getString(key, "")!!
                val filePrefixTrimmed = filePrefix.trim()
                // Writing the trimmed text fires this handler again for the same key while the
                // listener is registered, and that second call sets the summary. For example, "
                // rec " is stored as "rec" and then shown as "rec".
                if (filePrefix != filePrefixTrimmed) {
                    sharedPreferences.edit().putString(key, filePrefixTrimmed).apply()
                } else {
                    findPreference<EditTextPreference>(key)?.let { filenamePref ->
                        filenamePref.summary = filePrefix
                    }
                }
            }
        }
    }

    private fun updateResolutionEntries(listPreference: ListPreference) {
        // Each value is parsed as an integer and compared with the real display width in pixels.
        // For example, on a 1080-pixel-wide display the values 720, 1080 and 1440 keep 720 and
        // 1080.
        val resolutionValues = resources.getStringArray(R.array.resolution_values)
        val displayWidth = getDisplayMetrics().widthPixels
        val filteredResolutionValues = resolutionValues.filter { resolution ->
            resolution.toInt() <= displayWidth
        }
        val resolutionEntries = resources.getStringArray(R.array.resolution_entries)
        // Taking the first N entries pairs labels with values only when both arrays share one
        // order and the values ascend, so every kept value comes before every dropped one.
        val filteredResolutionEntries = resolutionEntries.slice(filteredResolutionValues.indices)

        listPreference.entryValues = filteredResolutionValues.toTypedArray()
        listPreference.entries = filteredResolutionEntries.toTypedArray()
    }

    private fun getDisplayMetrics(): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        val windowManager = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Context.display is available from API 30; older versions read the window manager's
        // default display.
        val display: Display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireContext().display!!
        } else {
            windowManager.defaultDisplay
        }
        // Real metrics do not subtract system bars, so the width is the full screen width in the
        // current orientation.
        display.getRealMetrics(displayMetrics)

        return displayMetrics
    }

    private fun getDisplayPath(uri: Uri): String? {
        // Null when the URI has no path; callers then show a prompt instead.
        val lastPathSegment = uri.lastPathSegment ?: return null
        val parts = lastPathSegment.split(":")
        // For "primary:Movies" this gives "Movies"; with no ':' the whole segment is returned.
        return parts.last()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.setBackgroundResource(R.drawable.home_bg)
        return view
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Handles the save-location row here; every other row gets the default handling.
        if (preference.key == getString(R.string.pref_key_save_location)) {
            val saveLocationUri = preferenceHelper.getSaveUri()?.uri
            val saveUriPath = saveLocationUri?.let { getDisplayPath(it) }

            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.pref_save_location_dialog_title)
                .setMessage(getString(R.string.pref_save_location_dialog_message, saveUriPath))
                .setNeutralButton(R.string.reset_save_location) { dialog, _ ->
                    preferenceHelper.resetSaveUri()
                    dialog.dismiss()
                }
                .setNegativeButton(android.R.string.cancel, CancelDialogListener)
                .setPositiveButton(R.string.change_save_location) { dialog, _ ->
                    try {
                        // Opens the system folder picker, starting at the stored folder when one
                        // exists.
                        Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).also { intent ->
                            intent.putExtra(
                                DocumentsContract.EXTRA_INITIAL_URI,
                                preferenceHelper.getSaveUri()?.uri
                            )
                            startActivityForResult(
                                intent,
                                REQUEST_CODE_CHANGE_SAVE_LOCATION
                            )
                        }
                        dialog.dismiss()
                    } catch (e: Exception) {
                        // The folder picker could not be started; the dialog stays open
                    }
                }
                .show()
            return true // Handled
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker leaves the stored folder unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == REQUEST_CODE_CHANGE_SAVE_LOCATION) {
            // The !! operators assume that a successful pick carries the chosen tree URI.
            val saveUri = data!!.data!!

            val contentResolver = requireContext().contentResolver
            val takeFlags: Int = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            // Keeps read and write access to the chosen tree after the app's process ends; without
            // this, the grant would not outlast the process.
            contentResolver.takePersistableUriPermission(saveUri, takeFlags)

            val persistedUris = contentResolver.persistedUriPermissions
            // The folder is stored only if the grant appears in the persisted list; otherwise the
            // setting stays as it was.
            val foundUri = persistedUris.find { it.uri == saveUri }
            foundUri?.let {
                preferenceHelper.setSaveUri(saveUri, StorageType.SAF)
                // This result can arrive before onResume registers the listener again, so the
                // summary is refreshed here directly.
                refreshPreferenceSummaries(R.string.pref_key_save_location)
            }
        }
    }

    companion object {
        /**
         * Separate codes let onRequestPermissionsResult and onActivityResult pick out their own
         * requests.
         */
        private const val REQUEST_CODE_AUDIO_PERMISSION = 222
        const val REQUEST_CODE_CHANGE_SAVE_LOCATION = 22
    }
}
