package screenrecorder.android.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import screenrecorder.android.app.home.HomeFragment
import screenrecorder.android.app.host.ExternalStorageDocuments
import screenrecorder.android.app.preferences.PreferenceHelper
import screenrecorder.android.app.services.StorageType
import java.io.File
import java.time.Duration

/** What the tests share: the host stand-ins, a folder of recordings, the home screen. */
object Host {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = PreferenceHelper(app)

    /** A picked SAF folder holding the given files (name to size in bytes), stored as the save location. */
    fun safFolder(vararg files: Pair<String, Int>): Uri {
        ExternalStorageDocuments.register()
        val tree = ExternalStorageDocuments.tree("Movies")
        files.forEachIndexed { i, (name, size) ->
            val file = File(android.os.Environment.getExternalStorageDirectory(), "Movies/$name")
            file.writeBytes(ByteArray(size))
            file.setLastModified(1_700_000_000_000L + i * 60_000L)
        }
        prefs.setSaveUri(tree, StorageType.SAF)
        return tree
    }

    fun launch(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    fun home(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.fragments[0] as HomeFragment

    fun idle(ms: Long = 10) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until the condition holds, while background work goes on. */
    fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recordings)

    /** The titles the list shows, top to bottom. */
    fun titles(activity: Activity): List<String> {
        val list = list(activity)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
