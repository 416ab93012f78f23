/*
 * Binds views from FragmentClockInMain's layout onto the fragment's fields and later clears them,
 * following the ButterKnife Unbinder pattern. The constructor runs on the UI thread against the
 * inflated root view. unbind releases the references and succeeds only once.
 */
package tw.evvedor.punchcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import tw.evvedor.R;

public class FragmentClockInMain_ViewBinding implements Unbinder {
    /**
     * Set from construction until unbind. unbind treats null here as the sign that the bindings
     * are already gone.
     */
    public FragmentClockInMain target;

    /**
     * Each call finds a view by id under source and casts it to the given class. ButterKnife's
     * findRequiredViewAsType throws IllegalStateException, naming the field from the description
     * string, when the id is absent or the view has the wrong type. A layout missing any of these
     * fifteen ids therefore stops binding at that line.
     */
    @UiThread
    public FragmentClockInMain_ViewBinding(FragmentClockInMain target, View source) {
        this.target = target;

        target.tvClockInName = Utils.findRequiredViewAsType(source, R.id.tv_clock_in_name, "field 'tvClockInName'", TextView.class);
        target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
        target.tvFirstClockInTime = Utils.findRequiredViewAsType(source, R.id.tv_first_clock_in_time, "field 'tvFirstClockInTime'", TextView.class);
        target.tvLastClockInTime = Utils.findRequiredViewAsType(source, R.id.tv_last_clock_in_time, "field 'tvLastClockInTime'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tvDay'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.imgSwitchCompany = Utils.findRequiredViewAsType(source, R.id.img_switch_company, "field 'imgSwitchCompany'", ImageView.class);
        target.imgClockIn = Utils.findRequiredViewAsType(source, R.id.img_clock_in, "field 'imgClockIn'", ImageView.class);
        target.imgFirstClockBT = Utils.findRequiredViewAsType(source, R.id.img_first_clock_bt, "field 'imgFirstClockBT'", ImageView.class);
        target.imgLastClockBT = Utils.findRequiredViewAsType(source, R.id.img_last_clock_bt, "field 'imgLastClockBT'", ImageView.class);
        target.imgChowPadCheckInQRcode = Utils.findRequiredViewAsType(source, R.id.img_ChowPad_Check_In_QR_code, "field 'imgChowPadCheckInQRcode'", ImageView.class);
        target.swSetMainPage = Utils.findRequiredViewAsType(source, R.id.sw_set_main_page, "field 'swSetMainPage'", SwitchButton.class);
        target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pbProgress'", ProgressBar.class);
        target.tvTodayClockIn = Utils.findRequiredViewAsType(source, R.id.tv_today_clock_in, "field 'tvTodayClockIn'", TextView.class);
    }

    @Override
    public void unbind() {
        // Copied to a local before the field is cleared, so the view fields below can still be
        // reached after this.target becomes null.
        FragmentClockInMain target = this.target;
        // A second call finds null and throws instead of silently doing nothing.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulls the same fifteen fields the constructor set, dropping the fragment's references to
        // the views. Any binding added to the constructor needs a matching line here.
        target.tvClockInName = null;
        target.tvCompanyName = null;
        target.tvFirstClockInTime = null;
        target.tvLastClockInTime = null;
        target.tvDate = null;
        target.tvDay = null;
        target.tvTime = null;
        target.imgSwitchCompany = null;
        target.imgClockIn = null;
        target.imgFirstClockBT = null;
        target.imgLastClockBT = null;
        target.imgChowPadCheckInQRcode = null;
        target.swSetMainPage = null;
        target.pbProgress = null;
        target.tvTodayClockIn = null;
    }
}
