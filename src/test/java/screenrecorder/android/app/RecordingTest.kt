/*
 * Exercises screen recording from end to end under Robolectric. The fab or a toggle intent asks
 * for capture permission, a granted answer starts RecorderService, and notification actions or a
 * second fab press pause, resume and stop it. State is read from the shared RecorderStateStore
 * singleton, which forgetState clears after each test so that no test inherits the previous one's
 * state. Service intents queue on the shadow application and are handled only once startedService,
 * and after it deliver, replay them. The later tests drive Recorder and generateOptions directly
 * to check timing, failed starts and how preferences become record options.
 */
package screenrecorder.android.app

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.media.MediaRecorder
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import screenrecorder.android.app.data.RecordingStore
import screenrecorder.android.app.data.SafSource
import screenrecorder.android.app.host.ExternalStorageDocuments
import screenrecorder.android.app.host.ScreenCaptureGrant
import screenrecorder.android.app.services.AudioSource
import screenrecorder.android.app.services.RecordOptionsKt
import screenrecorder.android.app.services.Recorder
import screenrecorder.android.app.services.RecorderService
import screenrecorder.android.app.services.RecorderStateStore
import screenrecorder.android.app.services.RecorderStateStore.RecorderState
import screenrecorder.android.app.services.Resolution
import screenrecorder.android.app.services.SaveUri
import screenrecorder.android.app.services.StorageType
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RecordingTest {
    /**
     * Read fresh on each access, since the recorder writes new states into the store.
     */
    private val state get() = RecorderStateStore.instance.state.value
    private val movies get() = File(android.os.Environment.getExternalStorageDirectory(), "Movies")
    private val toggle get() = Intent(Host.app, MainActivity::class.java).setAction("screenrecorder.android.app.TOGGLE_RECORDING")

    @After
    fun forgetState() {
        // The store instance outlives a single test, so its state is cleared here.
        RecorderStateStore.instance.state.value = null
    }

    /** Answers the capture prompt that the activity asked for, granted or not. */
    private fun answerPrompt(activity: Activity, granted: Boolean) {
        // Takes the activity's pending startActivityForResult and checks that it targets the same
        // component as the system capture prompt, then answers it; a grant carries
        // ScreenCaptureGrant's result data and a refusal carries none.
        val prompt = shadowOf(activity).nextStartedActivityForResult
        val capture = Host.app.getSystemService(MediaProjectionManager::class.java).createScreenCaptureIntent()
        assertEquals(capture.component, prompt.intent.component)
        shadowOf(activity).receiveResult(prompt.intent, if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED,
            if (granted) ScreenCaptureGrant.result() else null)
    }

    /** Runs the service that the app started, as Android does. */
    private fun startedService(): ServiceController<RecorderService> =
        Robolectric.buildService(RecorderService::class.java, shadowOf(Host.app).nextStartedService).create().startCommand(0, 1)

    /** Hands the service the intents that the app sent it since. */
    private fun deliver(service: ServiceController<RecorderService>) =
        generateSequence { shadowOf(Host.app).nextStartedService }.forEach { service.withIntent(it).startCommand(0, 2) }

    /**
     * Actions of the last foreground notification; as the tests below use them, index 0 toggles
     * pause and resume and index 1 stops.
     */
    private fun notificationAction(service: ServiceController<RecorderService>, index: Int) =
        shadowOf(service.get()).lastForegroundNotification.actions[index]

    private fun fab(activity: Activity) = activity.findViewById<ImageView>(R.id.fab)

    @Test
    fun fabRecordsIntoTheSaveFolderOnceCaptureIsGranted() {
        Host.safFolder()
        // The stored prefix ends in a space, yet the file name must read clip_ followed by eight
        // digits, an underscore and six digits.
        Host.prefs.sharedPreferences().edit().putString(Host.app.getString(R.string.pref_key_file_prefix), "clip ").commit()
        val activity = Host.launch().get()
        fab(activity).performClick()
        // Refusing the prompt must not start the service.
        answerPrompt(activity, granted = false)
        assertNull(shadowOf(Host.app).nextStartedService)

        fab(activity).performClick()
        answerPrompt(activity, granted = true)
        // Recording begins as the service handles its first start command, and a single file
        // appears in Movies.
        startedService()
        assertEquals(RecorderState.RECORDING, state)
        assertTrue(movies.list()!!.single().matches(Regex("clip_\\d{8}_\\d{6}\\.mp4")))
        // Idling lets the activity observe the new state before its icons are checked.
        Host.idle()
        // Both icons are compared by the resource they were created from.
        assertEquals(R.drawable._4_x_44, shadowOf(fab(activity).drawable).createdFromResId)
        assertEquals(R.drawable.a2, shadowOf(activity.findViewById<ImageView>(R.id.noti).drawable).createdFromResId)
    }

    @Test
    fun notificationPausesResumesAndStops() {
        Host.safFolder()
        val activity = Host.launch().get()
        fab(activity).performClick()
        answerPrompt(activity, granted = true)
        val service = startedService()
        // Each press of action 0 flips the state and relabels that action: pausing offers resume,
        // and resuming offers pause again.
        for ((expected, label) in listOf(RecorderState.PAUSED to R.string.notification_action_resume, RecorderState.RECORDING to R.string.notification_action_pause)) {
            // The PendingIntent's saved intent is replayed as a new start command, each time with
            // a higher start id.
            service.withIntent(shadowOf(notificationAction(service, 0).actionIntent).savedIntent).startCommand(0, 3)
            assertEquals(expected, state)
            assertEquals(Host.app.getString(label), notificationAction(service, 0).title)
        }
        service.withIntent(shadowOf(notificationAction(service, 1).actionIntent).savedIntent).startCommand(0, 4)
        assertEquals(RecorderState.STOPPED, state)
        // Stopping also ends the service.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun fabStopsAndFinishesTheMediaStoreEntry() {
        val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        Host.prefs.setSaveUri(videos, StorageType.MEDIA_STORE)
        val activity = Host.launch().get()
        fab(activity).performClick()
        answerPrompt(activity, granted = true)
        val service = startedService()
        // A second fab press while recording shows a stop toast and sends the stop to the service,
        // which acts on it only once it is delivered.
        fab(activity).performClick()
        assertEquals(Host.app.getString(R.string.notification_action_stop), ShadowToast.getTextOfLatestToast())
        deliver(service)
        assertEquals(RecorderState.STOPPED, state)
        // The finished entry must no longer be pending, and its added and modified dates, which
        // MediaStore keeps in seconds, must fall within the last minute.
        val columns = arrayOf(MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED)
        Host.app.contentResolver.query(videos, columns, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(0, it.getInt(0))
            val now = System.currentTimeMillis() / 1000
            assertTrue(listOf(it.getLong(1), it.getLong(2)).all { seconds -> seconds in now - 60..now })
        }
        // With no prefix set, the new entry's title starts with Recording_.
        Host.waitFor { Host.titles(activity).singleOrNull()?.startsWith("Recording_") == true }
    }

    @Test
    fun toggleActionPromptsWhenStoppedAndStopsWhenRecording() {
        Host.safFolder()
        // The toggle action with nothing recording asks for capture, and the activity finishes
        // once capture is granted.
        val first = Host.launch(toggle).get()
        answerPrompt(first, granted = true)
        assertTrue(first.isFinishing)
        val service = startedService()
        assertEquals(RecorderState.RECORDING, state)

        // The same action while recording finishes at once without prompting, and the stop it
        // sends takes effect once delivered.
        val second = Host.launch(toggle).get()
        assertTrue(second.isFinishing)
        deliver(service)
        assertEquals(RecorderState.STOPPED, state)
    }

    @Test
    fun withoutSaveLocationTheFolderPickerComesFirst() {
        // The provider exists but no save folder is stored, so the fab asks first, and accepting
        // opens the tree picker.
        ExternalStorageDocuments.register()
        val activity = Host.launch().get()
        fab(activity).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        val tree = ExternalStorageDocuments.tree("Movies")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        // The picked tree is stored as a SAF save location, after which the capture prompt is the
        // next pending request.
        assertEquals(SaveUri(tree, StorageType.SAF), Host.prefs.getSaveUri())
        answerPrompt(activity, granted = true)
    }

    /** The system once a folder's grant is revoked or lost: taking it again throws. */
    @Implements(ContentResolver::class)
    class LostGrants : ShadowContentResolver() {
        /**
         * Throws wherever a persistable grant would be taken, as happens when the folder's grant
         * is gone.
         */
        @Implementation
        override fun takePersistableUriPermission(uri: Uri, modeFlags: Int): Unit =
            throw SecurityException("No persistable permission grants found for $uri")
    }

    @Test
    @Config(shadows = [LostGrants::class])
    fun aLostFolderGrantResetsTheSaveLocation() {
        // A stored SAF folder whose grant cannot be taken again is cleared when the app launches.
        Host.safFolder()
        Host.launch()
        assertNull(Host.prefs.getSaveUri())
    }

    @Test
    fun elapsedTimeCountsRecordedSpansOnly() {
        val tree = Host.safFolder()
        val store = RecordingStore(SafSource(Host.app, tree))
        val recorder = Recorder(Host.app, RecordOptionsKt.generateOptions(Host.prefs, store)!!, store)
        // Pausing before any start reports failure.
        assertFalse(recorder.pause())
        // The grant travels as extras: the result data and a RESULT_OK code.
        assertTrue(recorder.start(Intent().putExtra("recorder_intent_data", ScreenCaptureGrant.result()).putExtra("recorder_intent_result", Activity.RESULT_OK)))
        // The spans alternate: recording 100 ms, paused 400 ms, recording 100 ms, ending paused.
        // Counted time is about 200 ms, and staying under 600 ms shows that the 400 ms pause was
        // left out.
        for (millis in listOf(100L, 400L, 100L)) {
            Thread.sleep(millis)
            if (state == RecorderState.RECORDING) recorder.pause() else recorder.resume()
        }
        assertEquals(RecorderState.PAUSED, state)
        assertTrue("${recorder.elapsedMillis}", recorder.elapsedMillis in 200L until 600L)
    }

    @Test
    fun failedCaptureLeavesTheRecorderStopped() {
        val tree = Host.safFolder()
        val store = RecordingStore(SafSource(Host.app, tree))
        val recorder = Recorder(Host.app, RecordOptionsKt.generateOptions(Host.prefs, store)!!, store)
        // Without capture extras, or with data that holds no grant, start fails.
        assertFalse(recorder.start(Intent()))
        assertFalse(recorder.start(Intent().putExtra("recorder_intent_data", Intent()).putExtra("recorder_intent_result", Activity.RESULT_OK)))
        // A failed start leaves the state STOPPED; resume then fails, while stop still returns
        // true.
        assertEquals(RecorderState.STOPPED, state)
        assertFalse(recorder.resume())
        assertTrue(recorder.stop())
    }

    @Test
    fun optionsFollowThePreferences() {
        val tree = Host.safFolder()
        val store = RecordingStore(SafSource(Host.app, tree))
        val prefs = Host.prefs
        prefs.setRecordAudioEnabled(true)
        // The resolution is stored as a string value.
        prefs.sharedPreferences().edit().putString(Host.app.getString(R.string.pref_key_resolution), "480").commit()
        val options = RecordOptionsKt.generateOptions(prefs, store)!!
        // On this 360x640dp screen the 480 setting gives 480 by 852.
        assertEquals(Resolution(480, 852), options.video.resolution)
        // With audio on, the options carry these RecordAudio settings.
        assertEquals(AudioSource.RecordAudio(1, 44_100, MediaRecorder.AudioEncoder.AAC, 128_000), options.audio)
        assertEquals(StorageType.SAF, options.output.uri.type)

        prefs.setRecordAudioEnabled(false)
        // With audio off, the options carry the shared NoAudio value.
        assertEquals(AudioSource.NoAudio.instance, RecordOptionsKt.generateOptions(prefs, store)!!.audio)
        // Without a save location, no options are built at all.
        prefs.resetSaveUri()
        assertNull(RecordOptionsKt.generateOptions(prefs, store))
    }
}
