package screenrecorder.android.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import screenrecorder.android.app.databinding.AboutLibIntroBinding
import screenrecorder.android.app.databinding.AboutLibraryBinding
import screenrecorder.android.app.databinding.FragmentLicensesBinding

/**
 * The about screen: the intro, then one row per library the app uses.
 */
class AboutUs : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = FragmentLicensesBinding.inflate(layoutInflater, null, false)
        binding.recyclerView.adapter = LibrariesAdapter(
            resources.getStringArray(R.array.about_library_names),
            resources.getStringArray(R.array.about_library_links),
            resources.getStringArray(R.array.about_library_licenses),
        )
        setContentView(binding.root)
    }

    private class LibrariesAdapter(
        private val names: Array<String>,
        private val links: Array<String>,
        private val licenses: Array<String>,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = names.size + 1

        override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = if (viewType == 0) AboutLibIntroBinding.inflate(inflater, parent, false).root
            else AboutLibraryBinding.inflate(inflater, parent, false).root
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position == 0) return
            val row = AboutLibraryBinding.bind(holder.itemView)
            row.nameView.text = names[position - 1]
            row.linkView.text = links[position - 1]
            row.licenseView.text = licenses[position - 1]
        }
    }
}
