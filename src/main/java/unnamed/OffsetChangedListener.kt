package unnamed

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Turns the app bar's offsets into EXPANDED (offset 0), COLLAPSED (scrolled its whole range) or
 * IDLE (in between) and reports each change of state once through onOffsetChanged(appBar, state).
 */
abstract class OffsetChangedListener : AppBarLayout.OnOffsetChangedListener {

    enum class State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private var currentState = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val state = when {
            verticalOffset == 0 -> State.EXPANDED
            appBarLayout != null && abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.IDLE
        }
        if (state != currentState) {
            currentState = state
            onOffsetChanged(appBarLayout, state)
        }
    }

    abstract fun onOffsetChanged(appBarLayout: AppBarLayout?, state: State?)
}
