/*
 * Shows the sections of one timeline screen, each in a section view inside a vertical scroll. It
 * redraws when the activity-wide timeline data changes or a screen is selected over the event bus,
 * and a refresh event asks for all screens again. The bus subscription lasts only from onStart to
 * onStop, so events posted while the fragment is stopped are missed.
 */
package com.talvafen.panther.sdk.ui.fragment.homefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.talvafen.panther.sdk.feature.home.model.RefreshEvent
import com.talvafen.panther.sdk.feature.home.model.SelectScreenEvent
import com.talvafen.panther.sdk.feature.sections.ui.UnifiedAdSectionView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The home screen: the sections of the selected timeline screen, the first one until another is selected. */
class HomeFragment : Fragment() {
    /**
     * Scoped to the activity, so the player screen and this fragment share the same timeline data.
     */
    private val playListViewModel by lazy { ViewModelProvider(requireActivity())[PlayListVM::class.java] }
    private var screenId: Int? = null
    private lateinit var sections: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        sections = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        return ScrollView(requireContext()).apply { addView(sections) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tied to the view lifecycle, so no redraw reaches a destroyed view.
        playListViewModel.timeLineLiveData.observe(viewLifecycleOwner) { showScreen() }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: RefreshEvent) {
        // Only asks for a reload; the redraw comes from the timeline observer when new data
        // arrives.
        playListViewModel.getAllScreen()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectScreenEvent(event: SelectScreenEvent) {
        screenId = event.screenId
        showScreen()
    }

    // Only ad sections are shown here: the section view hides every other type.
    private fun showScreen() {
        val screens = playListViewModel.timeLine
        // An unknown id falls back to the first screen; with no screens nothing is redrawn and the
        // old sections stay.
        val screen = screens.firstOrNull { it.id == screenId } ?: screens.firstOrNull() ?: return
        sections.removeAllViews()
        screen.sections.forEach { section -> sections.addView(UnifiedAdSectionView(requireContext()).also { it.setup(section) }) }
    }
}
