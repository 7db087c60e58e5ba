/*
 * Base view for one timeline section; setup only makes it visible, and the class is open so
 * subclasses can override setup to bind the Section.
 */
package com.talvafen.panther.sdk.commons.ui.widget

import android.content.Context
import android.widget.LinearLayout
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.panther.sdk.extensions.visible

/** A view that shows one section of a timeline screen. */
open class BALSectionsView(context: Context) : LinearLayout(context) {
    open fun setup(section: Section) = visible()
}
