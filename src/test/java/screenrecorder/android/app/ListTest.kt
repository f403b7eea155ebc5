/*
 * Drives the recordings list on the home screen under Robolectric. Each test seeds a SAF folder or
 * MediaStore rows through Host, launches MainActivity and waits for the list to settle. It then
 * acts through real touch events, the bottom bar menu and dialogs. A long press starts selection
 * and short taps add to it, and the bar's menu acts on whatever is selected. Loading, renaming,
 * deleting and filtering finish asynchronously, so results are polled with Host.waitFor. The last
 * test checks RecordingsAdapter's filter on its own, with no activity.
 */
package screenrecorder.android.app

import android.content.ContentValues
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.format.DateUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewConfiguration
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import screenrecorder.android.app.data.Recording
import screenrecorder.android.app.list.RecordingsAdapter
import screenrecorder.android.app.preferences.PreferenceHelper.SortField
import screenrecorder.android.app.preferences.PreferenceHelper.SortOrder
import screenrecorder.android.app.services.StorageType
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ListTest {
    /**
     * Files under Movies on shadow external storage, the same directory Host.safFolder writes
     * into; folder("") is the Movies directory itself.
     */
    private fun folder(name: String) = File(android.os.Environment.getExternalStorageDirectory(), "Movies/$name")

    /** Home on a SAF folder with a.mp4, b.mp4 and c.mp4, sorted by name. */
    private fun homeWithThree(): MainActivity {
        // The files are written out of order and with distinct sizes, so both the name sort and a
        // size sort give a known order; by size ascending it is c (10), a (1536), b (2048).
        Host.safFolder("b.mp4" to 2048, "a.mp4" to 1536, "c.mp4" to 10)
        Host.prefs.sortBy = SortField.NAME
        Host.prefs.sortOrder = SortOrder.ASCENDING
        val activity = Host.launch().get()
        // Titles drop the extension, and the wait also proves that name ascending was applied to
        // files written as b, a, c.
        Host.waitFor { Host.titles(activity) == listOf("a", "b", "c") }
        return activity
    }

    /**
     * Sends a raw down/up pair at the row's centre, so the list's own touch handling sees a real
     * tap or long press; row indexes count attached children, so they are valid only for rows on
     * screen.
     */
    private fun touch(activity: MainActivity, row: Int, longPress: Boolean) {
        val list = Host.list(activity)
        val view = list.getChildAt(row)
        val (x, y) = view.left + view.width / 2f to view.top + view.height / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Holding past the long-press timeout, with 100 ms of slack, makes the pair a long press,
        // while 10 ms stays a tap.
        Host.idle(if (longPress) ViewConfiguration.getLongPressTimeout() + 100L else 10)
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        Host.idle()
    }

    /**
     * Fires a bottom bar menu item as if it were tapped; the tests only do this while rows are
     * selected.
     */
    private fun menu(activity: MainActivity, id: Int) {
        activity.findViewById<BottomAppBar>(R.id.bar).menu.performIdentifierAction(id, 0)
        Host.idle()
    }

    /**
     * Accepts the newest AlertDialog, first typing the text into its input field when one is
     * given; a null text leaves the field untouched, as for delete.
     */
    private fun confirm(text: String? = null) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        text?.let { dialog.findViewById<EditText>(R.id.input)!!.setText(it) }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun safFolderListsItsVideosWithTheirDetails() {
        // The .txt file sits in the same folder but must not get a row.
        val tree = Host.safFolder("a.mp4" to 1536, "notes.txt" to 5)
        val a = DocumentsContract.buildDocumentUriUsingTree(tree, "primary:Movies/a.mp4")
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, which the row must print as 01:02:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Host.app, a), 9, "3725000")
        val activity = Host.launch().get()
        Host.waitFor { Host.titles(activity) == listOf("a") }
        // Row texts in view order: title, duration, time since last modified and size, where 1536
        // bytes is 1536/1024 = 1.5 KB.
        val expected = listOf("a", "01:02:05", DateUtils.getRelativeTimeSpanString(folder("a.mp4").lastModified()).toString(), "1.5 KB")
        assertEquals(expected, Host.texts(Host.list(activity).getChildAt(0)))
    }

    @Test
    fun mediaStoreListHidesTheRecordingInProgress() {
        val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // One finished row and one with IS_PENDING set, as an entry that is still being written
        // has.
        for ((name, pending) in listOf("done.mp4" to 0, "live.mp4" to 1)) {
            Host.app.contentResolver.insert(videos, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                put(MediaStore.MediaColumns.IS_PENDING, pending)
            })
        }
        Host.prefs.setSaveUri(videos, StorageType.MEDIA_STORE)
        val activity = Host.launch().get()
        Host.waitFor { Host.titles(activity) == listOf("done") }
    }

    @Test
    fun sortSheetResortsTheList() {
        val activity = homeWithThree()
        for (item in listOf(R.id.menu_sort_by_size, R.id.menu_order_descending)) {
            // The sheet is reopened for each choice because picking an item dismisses it.
            activity.findViewById<View>(R.id.filter123).performClick()
            Host.idle()
            val sheet = Host.home(activity).parentFragmentManager.findFragmentByTag("MoreSettingsDialog")!!
            (sheet.view as NavigationView).menu.performIdentifierAction(item, 0)
            Host.idle()
        }
        // Size descending: b (2048), a (1536), c (10).
        Host.waitFor { Host.titles(activity) == listOf("b", "a", "c") }
    }

    /**
     * Bounds in screen coordinates, so that views in different parents can be compared.
     */
    private fun screenRect(view: View) = IntArray(2).let {
        view.getLocationOnScreen(it)
        Rect(it[0], it[1], it[0] + view.width, it[1] + view.height)
    }

    /** The shown controls of a view: its visible leaf views. */
    private fun controls(view: View): List<View> = when {
        // A hidden view hides its whole subtree, so nothing under it counts.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { controls(view.getChildAt(it)) }
        else -> listOf(view)
    }

    /**
     * Native graphics and a fixed 360x640dp screen give the bar and the fab concrete on-screen
     * bounds for the overlap check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun selectionShowsItsMenuAndClears() {
        val activity = homeWithThree()
        val home = Host.home(activity)
        val bar = activity.findViewById<BottomAppBar>(R.id.bar)
        // A long press on the first row starts selection mode.
        touch(activity, 0, longPress = true)
        assertEquals(1, home.selectionTracker.selection.size())
        assertEquals(View.VISIBLE, bar.visibility)
        assertTrue(bar.menu.findItem(R.id.rename).isVisible)
        // The row's foreground view marks it as selected.
        assertEquals(View.VISIBLE, Host.list(activity).getChildAt(0).findViewById<View>(R.id.foreground).visibility)
        val fab = activity.findViewById<View>(R.id.fab)
        val barControls = controls(bar)
        assertTrue(fab.isShown && barControls.size == 4)
        // None of the bar's visible controls may sit under the fab.
        assertTrue(barControls.none { Rect.intersects(screenRect(it), screenRect(fab)) })

        // In selection mode a plain tap adds a row instead of opening it.
        touch(activity, 1, longPress = false)
        assertEquals(2, home.selectionTracker.selection.size())
        // Rename applies to a single recording only.
        assertFalse(bar.menu.findItem(R.id.rename).isVisible)

        // While rows are selected, the fab clears the selection and starts nothing.
        activity.findViewById<View>(R.id.fab).performClick()
        assertFalse(home.selectionTracker.hasSelection())
        assertEquals(View.GONE, bar.visibility)
        assertTrue(shadowOf(activity).nextStartedActivity == null)
    }

    @Test
    fun shareSendsOneOrSeveral() {
        val activity = homeWithThree()
        touch(activity, 0, longPress = true)
        menu(activity, R.id.share)
        // The started intent is a chooser, and the actual share intent travels in EXTRA_INTENT.
        val one = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, one.action)
        // One selected row goes out as ACTION_SEND with a single stream.
        assertTrue(one.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("a.mp4"))

        touch(activity, 1, longPress = false)
        menu(activity, R.id.share)
        val several = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.action)
        assertEquals(2, several.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    @Test
    fun renameKeepsTheExtension() {
        val activity = homeWithThree()
        touch(activity, 0, longPress = true)
        menu(activity, R.id.rename)
        // The spaces are trimmed and .mp4 is kept, giving z.mp4, which sorts after b and c.
        confirm(" z ")
        Host.waitFor { Host.titles(activity) == listOf("b", "c", "z") }
        assertTrue(folder("z.mp4").exists())
    }

    @Test
    fun deleteOneThenSeveralAfterConfirmation() {
        val activity = homeWithThree()
        touch(activity, 0, longPress = true)
        menu(activity, R.id.delete)
        // Nothing is deleted until the dialog is confirmed.
        confirm()
        Host.waitFor { Host.titles(activity) == listOf("b", "c") }

        touch(activity, 0, longPress = true)
        touch(activity, 1, longPress = false)
        menu(activity, R.id.delete)
        confirm()
        Host.waitFor { Host.titles(activity).isEmpty() }
        // Both rows were deleted from the folder itself, which leaves Movies empty.
        assertEquals(0, folder("").list()!!.size)
    }

    @Test
    fun filterNarrowsByNameInAnyCase() {
        fun recording(name: String) = Recording(Uri.parse("content://v/$name"), name, name, 0, 0, 0, false)
        val adapter = RecordingsAdapter(listOf(recording("My Clip.mp4"), recording("other.mp4")))
        // cLI matches the Clip in My Clip.mp4 despite the different case.
        adapter.filter.filter("cLI")
        // Filtering finishes asynchronously, so the adapter's data is polled.
        Host.waitFor { adapter.data.map { it.name } == listOf("My Clip.mp4") }
        // A blank query restores both recordings.
        adapter.filter.filter(" ")
        Host.waitFor { adapter.data.size == 2 }
    }
}
