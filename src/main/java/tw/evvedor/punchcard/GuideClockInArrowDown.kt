package tw.evvedor.punchcard

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.binioter.guideview.Component
import tw.evvedor.R

/**
 * Guide component built on view_guide_down_arrow. title and msg are copied into the views only
 * when getView() inflates them, so later changes to them are not shown.
 */
class GuideClockInArrowDown(var title: String, var msg: String) : Component {

    private var titleView: TextView? = null
    private var msgView: TextView? = null

    override fun getAnchor(): Int {
        return 2
    }

    override fun getView(inflater: LayoutInflater?): View? {
        // With a null root, the layout_* attributes of the inflated root are ignored.
        val view = inflater?.inflate(R.layout.view_guide_down_arrow, null)
        titleView = view?.findViewById(2131363019)
        msgView = view?.findViewById(2131363018)
        titleView?.text = title
        msgView?.text = msg
        return view
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getXOffset(): Int {
        return 0
    }

    override fun getYOffset(): Int {
        return 0
    }
}
