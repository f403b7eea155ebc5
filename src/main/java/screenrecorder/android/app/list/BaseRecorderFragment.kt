package screenrecorder.android.app.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import screenrecorder.android.app.R
import screenrecorder.android.app.data.Recording

/**
 * A screen that lists the recordings of the save location, with selection, in its layout's
 * RecyclerView.
 */
abstract class BaseRecorderFragment : Fragment() {
    abstract val layoutId: Int
    lateinit var viewModel: RecordingsViewModel
    lateinit var selectionTracker: SelectionTracker<Recording>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(requireActivity().application))
            .get(RecordingsViewModel::class.java)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recordings)
        val adapter = RecordingsAdapter()
        recyclerView.adapter = adapter
        selectionTracker = SelectionTracker.Builder(
            "recordings", recyclerView, RecordingKeyProvider(adapter), RecordingDetailsLookup(recyclerView),
        ).build()
        adapter.selectionTracker = selectionTracker

        viewModel.recordings.observe(viewLifecycleOwner) { adapter.replaceData(it) }
    }

    fun deleteRecording(recording: Recording) = viewModel.deleteRecording(recording)

    fun deleteMultiple(recordings: List<Recording>) = viewModel.deleteRecordings(recordings)

    fun renameRecording(recording: Recording, newName: String) = viewModel.renameRecording(recording, newName)
}
