package screenrecorder.android.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomappbar.BottomAppBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import screenrecorder.android.app.databinding.AboutLibIntroBinding
import screenrecorder.android.app.databinding.AboutLibraryBinding
import screenrecorder.android.app.databinding.FragmentLicensesBinding
import screenrecorder.android.app.databinding.FragmentMoreSettingsBinding
import screenrecorder.android.app.databinding.FragmentPrivacyPolicyBinding
import screenrecorder.android.app.databinding.ItemRecordingBinding
import screenrecorder.android.app.home.BaseSheetFragment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun homeShowsListAndButtons() {
        val activity = Host.launch().get()
        Host.home(activity)
        assertNotNull(Host.list(activity))
        for (id in listOf(R.id.fab, R.id.noti, R.id.info, R.id.setting123, R.id.filter123)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        val fab = activity.findViewById<ImageView>(R.id.fab)
        assertEquals(R.drawable.a4, shadowOf(fab.drawable).createdFromResId)
    }

    @Test
    fun infoOpensAboutWithIntroAndLibraries() {
        val activity = Host.launch().get()
        activity.findViewById<View>(R.id.info).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AboutUs::class.java.name, intent.component!!.className)

        val about = Robolectric.buildActivity(AboutUs::class.java, intent).setup().get()
        val list = about.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        val names = about.resources.getStringArray(R.array.about_library_names)
        assertEquals(1 + names.size, list.adapter!!.itemCount)
        val shown = Host.texts(list)
        assertEquals(listOf(about.getString(R.string.about_intro), names[0]), shown.take(2))
        assertEquals(about.resources.getStringArray(R.array.about_library_licenses)[0], shown[3])
    }

    @Test
    fun navigationButtonShowsSheet() {
        val activity = Host.launch().get()
        val bar = activity.findViewById<BottomAppBar>(R.id.bar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
        Host.idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("bottom_fragment") is BaseSheetFragment)
    }

    @Test
    fun noAdLoadsSoSettingsOpenWithoutOne() {
        val activity = Host.launch().get()
        activity.findViewById<View>(R.id.setting123).performClick()
        assertEquals(SettingActivtyTest::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(ShadowLog.getLogsForTag("MainActivity").any { it.msg.startsWith("LoadAdError") })
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg == "The interstitial ad wasn't ready yet." })
    }

    @Test
    fun bindingsInflateTheirLayouts() {
        val inflater = LayoutInflater.from(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        AboutLibIntroBinding.inflate(inflater, null, false)
        AboutLibraryBinding.inflate(inflater, null, false)
        FragmentLicensesBinding.inflate(inflater, null, false)
        FragmentMoreSettingsBinding.inflate(inflater, null, false)
        FragmentPrivacyPolicyBinding.inflate(inflater, null, false)
        assertNotNull(ItemRecordingBinding.inflate(inflater, null, false).thumbnailView)
    }
}
