/*
 * Carries a page position and scroll offset from a native view to React Native's event emitter,
 * which delivers them as topPageScroll for the view's tag.
 */
package app.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * Event emitted when the page is scrolled
 * Dispatched as topPageScroll event
 */
class PageScrollEvent(
        viewTag: Int,
        private val position: Int,
        private val offset: Float,
) : Event<PageScrollEvent>(viewTag) {

    override fun getEventName(): String = "topPageScroll"

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        // The name passed here comes from getEventName, so both spots always agree on
        // topPageScroll.
        rctEventEmitter.receiveEvent(viewTag, eventName, buildEventMap())
    }

    /**
     * The map is built anew on each dispatch call; a finite offset such as 0.25f is sent as 0.25.
     */
    private fun buildEventMap(): WritableMap = Arguments.createMap().apply {
        putInt("position", position)
        // NaN/infinite offsets are sent as 0
        putDouble("offset", if (offset.isFinite()) offset.toDouble() else 0.0)
    }

    companion object
}
