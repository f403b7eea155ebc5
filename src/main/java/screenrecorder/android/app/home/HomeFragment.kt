/*
 * Runs the home screen of a screen recorder: a button starts or stops capture, and a bottom app
 * bar switches between the home menu and a menu for the recordings chosen in the list. At view
 * creation it first lines up the audio flag with the granted permission and drops a stored save
 * folder whose grant is gone. It then routes a toggle launch, wires the click handlers and
 * observes the recorder state to swap icons. Starting a recording goes from the button to the
 * folder picker when no location is stored, then to the capture prompt, and ends in
 * onActivityResult, which hands the result to RecorderService.controller. An interstitial ad loads
 * on each resume and shows after stopping or opening settings.
 */
package screenrecorder.android.app.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.navigation.ui.onNavDestinationSelected
import androidx.recyclerview.selection.SelectionTracker

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import screenrecorder.android.app.AboutUs
import screenrecorder.android.app.R
import screenrecorder.android.app.SettingActivtyTest
import screenrecorder.android.app.list.BaseRecorderFragment
import screenrecorder.android.app.data.Recording
import screenrecorder.android.app.preferences.PreferenceHelper
import screenrecorder.android.app.preferences.SettingsFragment
import screenrecorder.android.app.services.RecorderService
import screenrecorder.android.app.services.RecorderStateStore.RecorderState
import screenrecorder.android.app.services.StorageType

class HomeFragment : BaseRecorderFragment() {
    /**
     * Assigned in onViewCreated after the stored location has been checked; the button handler and
     * onActivityResult read it, so they rely on the view having been created.
     */
    private lateinit var preferences: PreferenceHelper
    /**
     * Used only for the ad-failure log; the navigation click handler declares its own local tag
     * for the bottom sheet.
     */
    private val tag = "MainActivity"
    override val layoutId: Int = R.layout.fragment_home
    /**
     * Bound to the base class's viewModel in onViewCreated; isRecording reads it, so calling that
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var recorderState: LiveData<RecorderState>

    // 声明变量
    private lateinit var fab: ImageView
    private lateinit var bottomBar: BottomAppBar
    private lateinit var noti: ImageView
    private lateinit var info:ImageView
    private lateinit var setting123:ImageView
    private lateinit var filter123:ImageView
    /**
     * Null until a load succeeds and set back to null when one fails; each resume starts a new
     * load that replaces it.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun onResume() {
        super.onResume()

        // 加载广告
        val adRequest = AdRequest.Builder().build()

        // A detached fragment has no context, so the load is skipped.
        context?.let {
            InterstitialAd.load(
                it,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(tag, adError.toString())
                        interstitialAd = null
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                    }
                },
            )
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化广告
        context?.let {
            // The completion callback is empty, and the loads in onResume do not wait for it.
            MobileAds.initialize(it) { }
        }
        val prefs = PreferenceHelper(requireContext())
        // When the audio flag is on but RECORD_AUDIO is not granted, the flag is switched off so
        // the preference matches the permission.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && prefs.isRecordAudioEnabled()) {
            prefs.setRecordAudioEnabled(false)
        }

        // Checked only when a save location is stored; with none, nothing is validated or reset.
        var isPermissionValid = false
        prefs.getSaveUri()?.let {
            // For SAF storage the grant is taken again and then confirmed against the persisted
            // list; other storage types count as valid without a check.
            if (it.type == StorageType.SAF) {
                try {
                    requireContext().contentResolver.takePersistableUriPermission(
                        it.uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION,
                    )
                } catch (e: SecurityException) {
                    // A revoked or lost grant can't be taken again, so the list below lacks it.
                }

                // The match is by exact URI equality with the stored tree URI.
                isPermissionValid =
                    requireContext().contentResolver.persistedUriPermissions
                        .filter { per -> per.uri == it.uri }
                        .isNotEmpty()
            } else {
                isPermissionValid = true
            }

            if (!isPermissionValid) {
                // This drops the stored location, and the button handler opens chooseSaveLocation
                // whenever getSaveUri returns null.
                prefs.resetSaveUri()
            }
        }

        preferences = prefs

        recorderState = viewModel.recorderState

        // A stopped or not yet set state starts a capture. Recording or paused stops the recording
        // and closes the activity.
        when (requireActivity().intent.action) {
            "screenrecorder.android.app.TOGGLE_RECORDING" -> {
                if (!isRecording()) {
                    // For a toggle launch the activity is finished later, in onActivityResult
                    // under 1003, once the capture prompt returns.
                    requestScreenCapture()
                } else {
                    stopRecording()
                    requireActivity().finish()
                }
            }
        }

        fab = view.findViewById<ImageView>(R.id.fab)
        noti = view.findViewById<ImageView>(R.id.noti)

        fab.requestFocus()
        fab.setOnClickListener {
            // While recordings are chosen, a tap only clears the choice and never toggles
            // recording.
            if (selectionTracker.hasSelection()) {
                selectionTracker.clearSelection()
                return@setOnClickListener
            }

            if (isRecording()) {
                stopRecording()
            } else {
                // With no folder stored, the first tap opens the folder dialog; capture is
                // requested only after the picker returns in onActivityResult.
                if (preferences.getSaveUri() == null) {
                    chooseSaveLocation()
                } else {
                    requestScreenCapture()
                    // The hint appears as soon as the prompt is launched, before the user has
                    // answered it.
                    Toast.makeText(
                        requireContext(),
                        R.string.home_fab_record_hint,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }

        fab.setOnLongClickListener {
            Toast
                .makeText(
                    requireContext(),
                    R.string.home_fab_record_hint,
                    Toast.LENGTH_SHORT,
                ).show()
            // Returning true consumes the long press, so no click follows it.
            return@setOnLongClickListener true
        }

        val bar = view.findViewById<BottomAppBar>(R.id.bar)
        bar.setHideOnScroll(true)
        bar.setNavigationOnClickListener {
            if (selectionTracker.hasSelection()) {
                selectionTracker.clearSelection()
                return@setNavigationOnClickListener
            }
            val tag = "bottom_fragment"
            val fragmentManager = requireActivity().supportFragmentManager
            // Reuses a sheet already registered under the tag, so repeated taps don't add a second
            // instance; otherwise a new BaseSheetFragment is built.
            val dialogFragment =
                (fragmentManager.findFragmentByTag(tag) as BottomSheetDialogFragment?)
                    ?: BaseSheetFragment()

            dialogFragment.show(fragmentManager, tag)
        }
        // Inflated once here; showHomeBar and showSelectionBar later swap the menu with
        // replaceMenu.
        bar.inflateMenu(R.menu.home)

        bar.setOnMenuItemClickListener { menuItem ->
            if (menuItem.onNavDestinationSelected(bottomBar.findNavController())) {
                return@setOnMenuItemClickListener true
            }

            when (menuItem.itemId) {
                R.id.share -> {
                    // first() is read before the size check, so these actions expect at least one
                    // chosen recording.
                    val vid = selectionTracker.selection.first()

                    // One item is shared with a single ACTION_SEND; two or more go through
                    // ACTION_SEND_MULTIPLE.
                    if (selectionTracker.selection.size() == 1) {
                        shareRecording(vid)
                    } else {
                        shareMultiple(selectionTracker.selection.toList())
                    }
                }

                R.id.rename -> {
                    val vid = selectionTracker.selection.first()
                    // Rename works on the first chosen item only.
                    showRenameDialog(requireContext(), vid)
                }

                R.id.delete -> {
                    val vid = selectionTracker.selection.first()

                    if (selectionTracker.selection.size() == 1) {
                        confirmDelete(vid)
                    } else {
                        confirmDeleteAll(selectionTracker.selection.toList())
                    }
                }

                else -> return@setOnMenuItemClickListener super@HomeFragment.onOptionsItemSelected(menuItem)
            }

            return@setOnMenuItemClickListener true
        }

        bottomBar = bar
        selectionTracker.addObserver(
            object : SelectionTracker.SelectionObserver<Recording>() {
                override fun onSelectionChanged() {
                    // This runs on every change. A first pick shows the selection bar and a second
                    // hides Rename; dropping back to one calls showSelectionBar, whose replaceMenu
                    // brings Rename back. An empty choice restores the home bar.
                    if (!selectionTracker.hasSelection()) {
                        showHomeBar()
                    } else if (selectionTracker.selection.size() == 1) {
                        showSelectionBar()
                    } else if (selectionTracker.selection.size() == 2) {
                        hideRenameAction()
                    }
                }
            },
        )

        recorderState.observe(
            viewLifecycleOwner,
            Observer {
                // A null value, before any state is posted, shows the same icons as STOPPED.
                if (it != null) {
                    when (it) {
                        // PAUSED and RECORDING both call updateIcons(true), so paused shows the
                        // stop images too.
                        RecorderState.PAUSED -> showPausedIcons()
                        RecorderState.RECORDING -> showRecordingIcons()
                        else -> showStoppedIcons()
                    }
                } else {
                    showStoppedIcons()
                }
            },
        )

        // 获取 info 图标
        info = view.findViewById<ImageView>(R.id.info)
        info.setOnClickListener {
            val intent = Intent(activity, AboutUs::class.java)
            activity?.startActivity(intent)
        }

        // 获取 settings 图标
        setting123 = view.findViewById<ImageView>(R.id.setting123)
        setting123.setOnClickListener {
            val intent = Intent(activity, SettingActivtyTest::class.java)
            activity?.startActivity(intent)

            // The ad shows after the settings activity has been started; without a loaded ad only
            // a log line is written.
            if (interstitialAd != null) {

                interstitialAd!!.show(this.context as Activity)
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }
        }

        // 获取 filter 图标
        filter123 = view.findViewById<ImageView>(R.id.filter123)
        filter123.setOnClickListener {
            showMoreSettings()
        }
    }

    /**
     * Null counts as not recording, and any state other than STOPPED counts as recording, PAUSED
     * included. So a button tap while paused stops the recording.
     */
    private fun isRecording(): Boolean {
        val currentState = recorderState.value
        return currentState != null && currentState != RecorderState.STOPPED
    }

    /**
     * Request 1003 is the screen-capture prompt launched by requestScreenCapture. Request 22 is
     * the folder picker, the same request code as the settings screen's.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1003 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The result code and data intent go to the service controller; a cancelled
                    // prompt starts nothing.
                    RecorderService.controller.start(requireContext(), resultCode, data)
                }

                // A toggle launch finishes the activity whether or not the user granted capture.
                if (requireActivity().intent.action == "screenrecorder.android.app.TOGGLE_RECORDING") {
                    requireActivity().finish()
                }
            }
            // After the picker, capture is requested whenever any location is stored, even if the
            // user cancelled and an earlier location is still kept.
            SettingsFragment.REQUEST_CODE_CHANGE_SAVE_LOCATION -> {
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    handleSafResult(resultCode, data)
                }
                // 设置新的 URI 后请求屏幕捕获
                if (preferences.getSaveUri() != null) {
                    requestScreenCapture()
                }


            }
        }
    }

    /**
     * Takes a persistable read and write grant on the picked tree, then stores it as SAF only when
     * that grant shows up in the persisted list.
     */
    private fun handleSafResult(
        resultCode: Int,
        data: Intent?,
    ) {
        if (resultCode == Activity.RESULT_OK) {
            val treeUri = data!!.data
            val takeFlags =
                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            requireContext().contentResolver.takePersistableUriPermission(treeUri!!, takeFlags)
            val isPermissionValid =
                requireContext().contentResolver.persistedUriPermissions
                    .filter { i -> i.uri == treeUri }
                    .isNotEmpty()
            if (isPermissionValid) {
                PreferenceHelper(requireContext()).setSaveUri(
                    treeUri = treeUri,
                    storageType = StorageType.SAF,
                )
            }
        }
    }

    private fun shareMultiple(selected: List<Recording>) {
        // putParcelableArrayListExtra needs an ArrayList, so every recording's URI is copied into
        // one.
        val uris = ArrayList<Uri>()
        for (recording in selected) {
            uris.add(recording.uri)
        }

        val intent =
            Intent()
                .setAction(Intent.ACTION_SEND_MULTIPLE)
                .setType("video/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)

        startActivity(
            Intent.createChooser(
                intent,
                getString(R.string.notification_finish_title),
            ),
        )
    }

    private fun chooseSaveLocation() {
        val builder =
            MaterialAlertDialogBuilder(
                requireContext(),
            ).setTitle(R.string.choose_location_dialog_title)
                .setPositiveButton(
                    R.string.choose_location_action,
                ) { _: DialogInterface?, _: Int ->
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    // Hints that the picker should open at the external video collection.
                    intent.putExtra(
                        DocumentsContract.EXTRA_INITIAL_URI,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    )
                    // Uses the settings screen's request code so that onActivityResult routes the
                    // result to handleSafResult.
                    startActivityForResult(
                        intent,
                        SettingsFragment.REQUEST_CODE_CHANGE_SAVE_LOCATION,
                    )
                }

        // The dialog has only a positive button; dismissing it leaves no location stored, so the
        // next tap shows it again.
        builder.create().show()
    }

    private fun confirmDelete(vid: Recording) {
        MaterialAlertDialogBuilder(
            requireContext(),
        ).setTitle(R.string.dialog_delete_file_msg)
            .setPositiveButton(
                android.R.string.ok,
            ) { dialog: DialogInterface?, which: Int ->
                deleteRecording(vid)
                // Clearing the choice fires the selection observer, which brings back the home
                // bar.
                selectionTracker.clearSelection()
                dialog!!.cancel()
            }.setNegativeButton(
                android.R.string.no,
            ) { dialog, which -> dialog.cancel() }
            .show()
    }

    /**
     * Deletes the list captured when the menu item was tapped, not the live choice.
     */
    private fun confirmDeleteAll(selected: List<Recording>) {
        MaterialAlertDialogBuilder(
            requireContext(),
        ).setTitle(R.string.dialog_delete_all_msg)
            .setPositiveButton(
                android.R.string.ok,
            ) { dialog: DialogInterface?, which: Int ->
                deleteMultiple(selected)
                selectionTracker.clearSelection()
                dialog!!.cancel()
            }.setNegativeButton(
                android.R.string.no,
            ) { dialog, which -> dialog.cancel() }
            .show()
    }

    private fun showMoreSettings() {
        MoreSettingsFragment().show(parentFragmentManager, "MoreSettingsDialog")
    }

    private fun showRenameDialog(
        context: Context,
        vid: Recording,
    ) {
        val builder =
            MaterialAlertDialogBuilder(context)
                .setTitle(R.string.dialog_title_rename)

        val v =
            LayoutInflater.from(context).inflate(
                R.layout.dialog_rename_file,
                null,
                false,
            )
        val editText = v.findViewById<EditText>(R.id.input)
        // The field gets the name without its extension, which appears only in a separate label.
        // For "clip.final.mp4" the field shows "clip.final" and the label ".mp4"; entering "  demo
        // " gives "demo.mp4".
        editText.setText(baseName(vid.name))
        editText.selectAll()
        val extension = v.findViewById<TextView>(R.id.extension)
        extension.text = dotExtension(vid.name)
        builder
            .setPositiveButton(
                android.R.string.ok,
            ) { dialog: DialogInterface?, which: Int ->
                val newFilename =
                    editText.text
                        .toString()
                        .trim { it <= ' ' } + dotExtension(vid.name)
                renameRecording(vid, newFilename)
                selectionTracker.clearSelection()
                dialog!!.cancel()
            }.setNegativeButton(android.R.string.cancel) { dialog, which ->
                dialog.cancel()
            }.setView(
                    v,
                ).show()
    }

    private fun shareRecording(vidToShare: Recording) {
        startActivity(
            Intent.createChooser(
                buildShareIntent(vidToShare.uri),
                getString(R.string.notification_finish_title),
            ),
        )
    }

    /**
     * MediaProjectionManager exists from API 21 on.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun requestScreenCapture() {
        val mediaProjectionManager =
            requireContext().getSystemService(
                AppCompatActivity.MEDIA_PROJECTION_SERVICE,
            ) as MediaProjectionManager
        // The user's answer comes back to onActivityResult under request code 1003.
        this.startActivityForResult(
            mediaProjectionManager.createScreenCaptureIntent(),
            1003,
        )
    }

    /**
     * Stops the recording through the service controller, shows a toast, and shows the
     * interstitial when one has loaded.
     */
    private fun stopRecording() {
        RecorderService.controller.stop(requireContext())
        Toast
            .makeText(requireContext(), R.string.notification_action_stop, Toast.LENGTH_SHORT)
            .show()


        if (interstitialAd != null) {
            interstitialAd!!.show(context as Activity)
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }

    /**
     * One flag drives both the button image and the notification icon, so they always switch
     * together.
     */
    private fun updateIcons(showStop: Boolean) {
        val fabRes = if (showStop) R.drawable._4_x_44 else R.drawable.a4
        fab.setImageResource(fabRes)

        val notificationRes = if (showStop) R.drawable.a2 else R.drawable.a1
        noti.setImageResource(notificationRes)
    }

    private fun showRecordingIcons() {
        updateIcons(true)
    }

    private fun showPausedIcons() {
        updateIcons(true)
    }

    private fun showStoppedIcons() {
        updateIcons(false)
    }

    /**
     * Moves the button to the end and sets a cancel navigation icon; tapping that icon runs the
     * navigation handler, which clears the choice.
     */
    private fun showSelectionBar() {
        bottomBar.setVisibility(View.VISIBLE)
        bottomBar.setFabAlignmentMode(BottomAppBar.FAB_ALIGNMENT_MODE_END)
        bottomBar.setNavigationIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_cancel))
        bottomBar.replaceMenu(R.menu.item_selected)
    }

    private fun hideRenameAction() {
        // The current menu may lack a rename item, so a null result is skipped.
        val renameItem = bottomBar.getMenu().findItem(R.id.rename)

        if (renameItem != null) {
            renameItem.setVisible(false)
        }
    }

    /**
     * Refreshes the icons from the current state, hides the bar, and restores the home menu and a
     * centered button.
     */
    private fun showHomeBar() {
        updateIcons(isRecording())
        bottomBar.setNavigationIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_cancel))
        bottomBar.setVisibility(View.GONE)
        bottomBar.replaceMenu(R.menu.home)
        bottomBar.setFabAlignmentMode(BottomAppBar.FAB_ALIGNMENT_MODE_CENTER)
    }

    /**
     * With no dot the whole name comes back: "clip" gives "clip", and "a.b.mp4" gives "a.b".
     */
    private fun baseName(name: String): String = name.substringBeforeLast(".")

    /**
     * Returns the text after the last dot, with the dot restored. For "a.b.mp4" this gives ".mp4",
     * and for a name without a dot nothing.
     */
    private fun dotExtension(name: String): String {
        val extension = name.substringAfterLast(".", "")
        return if (extension.isNotEmpty()) ".$extension" else ""
    }

    /**
     * Sends one video URI with a read grant, for the chooser in shareRecording.
     */
    private fun buildShareIntent(newUri: Uri): Intent {
        return Intent()
            .setAction(Intent.ACTION_SEND)
            .setType("video/*")
            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .putExtra(Intent.EXTRA_STREAM, newUri)
    }
}
