/*
 * Reports which page position a native view selected, sending it to React Native as
 * topPageSelected keyed by the view tag.
 */
package app.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * Event emitted when a page is selected
 * Dispatched as topPageSelected event
 */
class PageSelectedEvent(
        viewTag: Int,
        private val position: Int,
) : Event<PageSelectedEvent>(viewTag) {

    override fun getEventName(): String = "topPageSelected"

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        // getEventName supplies the name, so the event is received as topPageSelected.
        rctEventEmitter.receiveEvent(viewTag, eventName, buildEventMap())
    }

    /**
     * Only position is sent; unlike the scroll event there is no offset.
     */
    private fun buildEventMap(): WritableMap = Arguments.createMap().apply {
        putInt("position", position)
    }

    companion object
}
