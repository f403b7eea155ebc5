/*
 * Checks the settings screen and the preference helpers behind it. settings() reaches
 * SettingsFragment the way a user does, by tapping the gear on home and building the activity from
 * the intent that the tap started. pref and click then act on single preferences and on the newest
 * dialog. The tests cover the resolution list, prefix trimming, the microphone permission for
 * audio, the save location dialog and the sort sheet. They also cover PreferenceLiveData and
 * preferenceFlow reacting to one key.
 */
package screenrecorder.android.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import screenrecorder.android.app.host.ExternalStorageDocuments
import screenrecorder.android.app.preferences.PreferenceHelper.SortField
import screenrecorder.android.app.preferences.PreferenceHelper.SortOrder
import screenrecorder.android.app.preferences.PreferenceLiveData
import screenrecorder.android.app.preferences.SettingsFragment
import screenrecorder.android.app.preferences.preferenceFlow
import screenrecorder.android.app.services.StorageType

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingsTest {
    /** The settings screen as the gear icon on home opens it. */
    private fun settings(): Pair<SettingActivtyTest, SettingsFragment> {
        val home = Host.launch().get()
        home.findViewById<View>(R.id.setting123).performClick()
        // The gear must start SettingActivtyTest, and that same intent is then used to build it.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(SettingActivtyTest::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(SettingActivtyTest::class.java, intent).setup().get()
        // SettingsFragment is taken as the activity's first fragment.
        return activity to activity.supportFragmentManager.fragments[0] as SettingsFragment
    }

    /**
     * Looks a preference up by the string resource of its key; a missing preference fails the test
     * through the !!.
     */
    private fun <T : Preference> SettingsFragment.pref(key: Int): T = findPreference(getString(key))!!

    /**
     * Presses a button of the newest AlertDialog and lets the main looper run its effects.
     */
    private fun click(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        Host.idle()
    }

    @Test
    fun resolutionsAreThoseNotWiderThanTheDisplay() {
        val (_, fragment) = settings()
        val resolution = fragment.pref<ListPreference>(R.string.pref_key_resolution)
        // 360dp at xhdpi is 720 px wide, so 480 and 720 are offered and nothing wider.
        assertEquals(listOf("480", "720"), resolution.entryValues.map { it.toString() })
        assertEquals(listOf("480p", "720p"), resolution.entries.map { it.toString() })
    }

    @Test
    fun filePrefixIsTrimmedAndShown() {
        val (_, fragment) = settings()
        val prefix = fragment.pref<EditTextPreference>(R.string.pref_key_file_prefix)
        // Setting the text directly stores the trimmed value, which the summary and the file name
        // then use.
        prefix.text = " rec "
        assertEquals("rec", Host.prefs.sharedPreferences().getString(fragment.getString(R.string.pref_key_file_prefix), null))
        assertEquals("rec", prefix.summary)
        // The file name joins the prefix with an underscore and a pattern of eight digits, an
        // underscore, six digits and .mp4.
        assertTrue(Host.prefs.fileName.matches(Regex("rec_\\d{8}_\\d{6}\\.mp4")))
    }

    @Test
    fun audioNeedsTheMicrophonePermission() {
        val (activity, fragment) = settings()
        val audio = fragment.pref<SwitchPreference>(R.string.pref_key_audio)
        // Switching on without the permission asks for RECORD_AUDIO.
        audio.isChecked = true
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // A denied answer unchecks the switch and keeps audio off in preferences.
        fragment.onRequestPermissionsResult(222, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(audio.isChecked)
        assertFalse(Host.prefs.isRecordAudioEnabled())
        // The dialog's positive button leads to the app details settings page, which is searched
        // for among all activities started so far.
        click(AlertDialog.BUTTON_POSITIVE)
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toList()
        assertTrue("android.settings.APPLICATION_DETAILS_SETTINGS" in started)

        // With the permission granted, a granted answer turns audio on.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        audio.isChecked = true
        fragment.onRequestPermissionsResult(222, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(Host.prefs.isRecordAudioEnabled())
    }

    @Test
    fun homeTurnsAudioOffWithoutThePermission() {
        // Audio saved as on without the permission is switched off when home launches.
        Host.prefs.setRecordAudioEnabled(true)
        Host.launch()
        assertFalse(Host.prefs.isRecordAudioEnabled())
    }

    @Test
    fun saveLocationIsShownChangedAndReset() {
        Host.safFolder()
        val (activity, fragment) = settings()
        val location = fragment.pref<Preference>(R.string.pref_key_save_location)
        // The summary shows the picked folder's name.
        assertEquals("Movies", location.summary)

        // Negative in the location dialog keeps the current folder.
        location.performClick()
        click(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(StorageType.SAF, Host.prefs.getSaveUri()!!.type)

        // Positive opens the tree picker, and the picked DCIM tree replaces both the location and
        // the summary.
        location.performClick()
        click(AlertDialog.BUTTON_POSITIVE)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        val picked = ExternalStorageDocuments.tree("DCIM")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(picked, Host.prefs.getSaveUri()!!.uri)
        assertEquals("DCIM", location.summary)

        location.performClick()
        // Neutral clears the location and brings back the prompt text.
        click(AlertDialog.BUTTON_NEUTRAL)
        assertNull(Host.prefs.getSaveUri())
        assertEquals("Click to choose where to save the recordings", location.summary)
    }

    @Test
    fun sortSheetChecksAndStoresTheSort() {
        Host.prefs.sortBy = SortField.SIZE
        Host.prefs.sortOrder = SortOrder.ASCENDING
        val activity = Host.launch().get()
        activity.findViewById<View>(R.id.filter123).performClick()
        Host.idle()
        val manager = Host.home(activity).parentFragmentManager
        val menu = (manager.findFragmentByTag("MoreSettingsDialog")!!.view as NavigationView).menu
        // NavigationView keeps one checked item: the order, checked after the field.
        assertEquals(listOf(R.id.menu_order_ascending), (0 until menu.size()).map { menu.getItem(it) }.filter { it.isChecked }.map { it.itemId })
        // Choosing a field stores it and dismisses the sheet.
        menu.performIdentifierAction(R.id.menu_sort_by_name, 0)
        Host.idle()
        assertEquals(SortField.NAME, Host.prefs.sortBy)
        assertNull(manager.findFragmentByTag("MoreSettingsDialog"))
    }

    @Test
    fun preferenceLiveDataAndFlowFollowOneKey() {
        val prefs = Host.prefs.sharedPreferences()
        // Writes an unrelated key before the watched one, so only the second write should produce
        // a value.
        fun change() {
            prefs.edit().putString("other", "x").commit()
            prefs.edit().putString("key", "new").commit()
        }
        val seen = mutableListOf<String?>()
        // LiveData gives the current value first, then one value per change to key.
        PreferenceLiveData(prefs, "key", true) { prefs.getString(it, "start") }.observeForever(Observer { seen += it })
        change()
        assertEquals(listOf("start", "new"), seen)

        // Reset so that the flow starts from the same value.
        prefs.edit().putString("key", "start").commit()
        val flowed = runBlocking {
            // Collects the first value and one change, then completes.
            val values = async { preferenceFlow(prefs, "key", true) { prefs.getString(it, null) }.take(2).toList() }
            // Under runBlocking the collector runs only when this coroutine suspends, so yielding
            // lets it start collecting before change() writes.
            repeat(2) { yield() }
            change()
            values.await()
        }
        assertEquals(listOf("start", "new"), flowed)
    }
}
