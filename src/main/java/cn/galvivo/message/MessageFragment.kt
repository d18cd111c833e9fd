package cn.galvivo.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Placeholder for the Message tab until the messaging area's conversation list replaces it: an
 * empty list, and nothing to fetch.
 */
class MessageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(inflater.context) }
    }

    fun getNewMessage() {}
}
