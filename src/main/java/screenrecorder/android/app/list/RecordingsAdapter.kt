/*
 * Backs a RecyclerView of recordings that can be narrowed by a name search. The full list lives in
 * original, the last search result in filtered, and data holds the rows actually shown.
 * replaceData resets all three, while the Filter rebuilds data from original. Each row is bound
 * through RecordingViewHolder with its selection state read from selectionTracker.
 */
package screenrecorder.android.app.list

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import screenrecorder.android.app.data.Recording
import screenrecorder.android.app.databinding.ItemRecordingBinding
import java.util.Locale

class RecordingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>, Filterable {
    /**
     * Unfiltered list that every search starts from; only replaceData replaces it.
     */
    private var original: List<Recording>
    private var filtered: List<Recording>
    /**
     * Rows the adapter counts and binds. It is cleared and refilled in place, so its reference
     * never changes.
     */
    val data: ArrayList<Recording>

    constructor(items: List<Recording> = emptyList()) {
        data = ArrayList(items)
        original = items
        filtered = data
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceData(newData: List<Recording>) {
        data.clear()
        data.addAll(newData)
        original = newData
        filtered = newData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults? {
                // A null constraint becomes an empty query, which shows the whole list. Example:
                // "Clip" becomes "clip" and matches a recording named "My_CLIP".
                val query = constraint?.toString()?.lowercase(Locale.getDefault()) ?: ""
                filtered = if (query.isBlank()) {
                    original
                } else {
                    original.mapNotNull { recording ->
                        recording.takeIf {
                            it.name.contains(
                                query,
                                ignoreCase = true
                            )
                        }
                    }
                }
                return FilterResults().apply { values = filtered }
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                @Suppress("UNCHECKED_CAST")
                filtered = results?.values as? List<Recording> ?: emptyList()
                data.clear()
                data.addAll(filtered)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Must be assigned before the first bind, because onBindViewHolder reads it for every row.
     */
    lateinit var selectionTracker: SelectionTracker<Recording>

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val binding =
            ItemRecordingBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return RecordingViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast below holds because onCreateViewHolder only creates RecordingViewHolder.
        val item = data[position]
        (holder as RecordingViewHolder).bind(
            item,
            position,
            selectionTracker.isSelected(item)
        )
    }
}
