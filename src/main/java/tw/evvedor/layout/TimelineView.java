/*
 * Draws a day timeline of 24 hour slots. Each slot is an ImageView from layout_timeline, and an
 * hour shows as active when some fix time covers it. setFixTimeList stores the list and redraws at
 * once. refreshHourIcons first marks hours in hourActive, then picks each slot's icon from whether
 * its neighbours are active, so a run of hours reads as one joined bar. hourViews is filled during
 * construction, so the layout must define ids hour_0 to hour_23.
 */
package tw.evvedor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import tw.selvitro.model.backend.SharedDeviceInfoBase;
import tw.evvedor.R;

public class TimelineView extends ConstraintLayout {

    /**
     * Read by refreshHourIcons, which iterates it with no null check, so it must be set before a
     * redraw runs.
     */
    public List<SharedDeviceInfoBase.FixTime> fixTimeList;
    public ImageView[] hourViews = new ImageView[24];
    /**
     * Result of the last refresh, indexed by hour of day: true when any fix time covers that hour.
     */
    public boolean[] hourActive = new boolean[24];

    /**
     * Inflation and view binding both happen here, so hourViews is ready before any caller can set
     * a list.
     */
    public TimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public final void inflateLayout(Context context) {
        View.inflate(context, R.layout.layout_timeline, this);
        bindHourViews();
    }

    /**
     * Index i always maps to R.id.hour_i; refreshHourIcons relies on this to treat neighbouring
     * indexes as neighbouring hours, and a missing id leaves a null slot.
     */
    public final void bindHourViews() {
        hourViews[0] = findViewById(R.id.hour_0);
        hourViews[1] = findViewById(R.id.hour_1);
        hourViews[2] = findViewById(R.id.hour_2);
        hourViews[3] = findViewById(R.id.hour_3);
        hourViews[4] = findViewById(R.id.hour_4);
        hourViews[5] = findViewById(R.id.hour_5);
        hourViews[6] = findViewById(R.id.hour_6);
        hourViews[7] = findViewById(R.id.hour_7);
        hourViews[8] = findViewById(R.id.hour_8);
        hourViews[9] = findViewById(R.id.hour_9);
        hourViews[10] = findViewById(R.id.hour_10);
        hourViews[11] = findViewById(R.id.hour_11);
        hourViews[12] = findViewById(R.id.hour_12);
        hourViews[13] = findViewById(R.id.hour_13);
        hourViews[14] = findViewById(R.id.hour_14);
        hourViews[15] = findViewById(R.id.hour_15);
        hourViews[16] = findViewById(R.id.hour_16);
        hourViews[17] = findViewById(R.id.hour_17);
        hourViews[18] = findViewById(R.id.hour_18);
        hourViews[19] = findViewById(R.id.hour_19);
        hourViews[20] = findViewById(R.id.hour_20);
        hourViews[21] = findViewById(R.id.hour_21);
        hourViews[22] = findViewById(R.id.hour_22);
        hourViews[23] = findViewById(R.id.hour_23);
    }

    public final void refreshHourIcons() {
        // 先全部變為未開啟
        for (int i=0; i<hourActive.length; i++) {
            // Cleared first so hours dropped from a new list do not stay lit from the previous
            // one.
            hourActive[i] = false;
        }
        // 根據 FixTimeList 判斷該開啟哪個時間
        for (SharedDeviceInfoBase.FixTime fixTime : fixTimeList) {
            int startHour = fixTime.getStartTimeHourOfDay();
            int endHour = fixTime.getEndTimeHourOfDay();
            // Both ends are inclusive: a fix time from 9 to 11 marks hours 9, 10 and 11. An end
            // hour below the start hour marks nothing, and any hour outside 0 to 23 indexes past
            // the array.
            for (int hour=startHour; hour<=endHour; hour++) {
                hourActive[hour] = true;
            }
        }
        // 開始設計開關圖示
        for (int i=0; i<24; i++) {
            // Icons follow the neighbours: active hours 9, 10 and 11 give start at 9, center at 10
            // and end at 11, while a lone active 14 gets single.
            if (!hourActive[i]) {
                // 沒被 active，清除圖示
                hourViews[i].setImageDrawable(null);
            } else if (i == 0) {
                // Hour 0 has no left neighbour, so only the right one decides between single and
                // start; this branch keeps i-1 from reaching -1.
                if (!hourActive[i+1]) {
                    // 僅有自己被 active，設定成只有自己
                    hourViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_timeline_single));
                } else {
                    // 自己和右邊被 active
                    hourViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_timeline_start));
                }
            } else if (i == 23) {
                // Hour 23 mirrors hour 0: only the left neighbour is read, so i+1 never reaches
                // index 24.
                if (!hourActive[i-1]) {
                    // 僅有自己被 active
                    hourViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_timeline_single));
                } else {
                    // 自己和左邊被 active
                    hourViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_timeline_end));
                }
            } else if (!hourActive[i-1] && !hourActive[i+1]) {
                // 僅有自己被 active
                hourViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_timeline_single));
            } else if (!hourActive[i-1]) {
                // 自己和右邊被 active
                hourViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_timeline_start));
            } else if (!hourActive[i+1]) {
                // 自己和左邊被 active
                hourViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_timeline_end));
            } else {
                // 自己和左右都被 active
                hourViews[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_timeline_center));
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////
    //
    // Public Functions
    //
    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    public void setFixTimeList(List<SharedDeviceInfoBase.FixTime> fixTimeList) {
        this.fixTimeList = fixTimeList;
        // The reference is stored, not copied, and the redraw happens right away; later changes to
        // the same list show only on the next call.
        refreshHourIcons();
    }

}
