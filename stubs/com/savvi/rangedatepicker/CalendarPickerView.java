// Stand-in for the savvi range date picker (the registry does not serve rangedatepicker): month grids between two dates where the user picks a day or a range.
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends ScrollView {
    public enum SelectionMode { SINGLE, MULTIPLE, RANGE }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            clearSelection();
            return this;
        }
    }

    private final LinearLayout months;
    private final List<TextView> cells = new ArrayList<>();
    private final List<Calendar> cellDays = new ArrayList<>();
    private final List<Calendar> selected = new ArrayList<>();
    private SelectionMode mode = SelectionMode.SINGLE;
    private Calendar minDate;
    private Calendar maxDate;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        months = new LinearLayout(context);
        months.setOrientation(LinearLayout.VERTICAL);
        addView(months);
    }

    /** Days from minDate up to, not including, maxDate can be picked. */
    public FluentInitializer init(Date min, Date max, SimpleDateFormat monthFormat) {
        // Neither date is checked here: a max on or before min gives a picker with no selectable
        // day, and no month at all when max is not after the first of min's month. The library's
        // init throws IllegalArgumentException for such dates.
        minDate = startOfDay(min);
        maxDate = startOfDay(max);
        months.removeAllViews();
        cells.clear();
        cellDays.clear();
        selected.clear();
        Calendar month = startOfDay(min);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.before(maxDate)) {
            TextView title = new TextView(getContext());
            title.setText(monthFormat.format(month.getTime()));
            title.setGravity(Gravity.CENTER);
            months.addView(title);
            GridLayout grid = new GridLayout(getContext());
            grid.setColumnCount(7);
            int blank = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
            for (int i = 0; i < blank; i++) {
                grid.addView(cell(""));
            }
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int day = 1; day <= days; day++) {
                Calendar date = (Calendar) month.clone();
                date.set(Calendar.DAY_OF_MONTH, day);
                TextView cell = cell(String.valueOf(day));
                boolean selectable = !date.before(minDate) && date.before(maxDate);
                cell.setEnabled(selectable);
                cell.setTextColor(selectable ? Color.BLACK : Color.LTGRAY);
                cell.setOnClickListener(v -> pick(date));
                grid.addView(cell);
                cells.add(cell);
                cellDays.add(date);
            }
            months.addView(grid);
            month.add(Calendar.MONTH, 1);
        }
        return new FluentInitializer();
    }

    /** Picks the day as a tap on it would; false when it lies outside the picker's dates. */
    public boolean selectDate(Date date) {
        Calendar day = startOfDay(date);
        // A day outside the picker's dates gives false here. The library's selectDate throws
        // IllegalArgumentException for it, and on success it also scrolls to the picked day's
        // month, which this stub does not do.
        if (minDate == null || day.before(minDate) || !day.before(maxDate)) {
            return false;
        }
        pick(day);
        return true;
    }

    /** The picked days in order; a range gives every day from its first to its last. */
    public List<Date> getSelectedDates() {
        List<Date> dates = new ArrayList<>();
        if (mode == SelectionMode.RANGE && selected.size() == 2) {
            for (Calendar day = (Calendar) selected.get(0).clone(); !day.after(selected.get(1)); day.add(Calendar.DATE, 1)) {
                dates.add(day.getTime());
            }
        } else {
            for (Calendar day : selected) {
                dates.add(day.getTime());
            }
        }
        return dates;
    }

    private void pick(Calendar day) {
        if (mode == SelectionMode.SINGLE) {
            selected.clear();
            selected.add(day);
        } else if (mode == SelectionMode.MULTIPLE) {
            if (!selected.remove(day)) {
                selected.add(day);
                Collections.sort(selected);
            }
        } else if (selected.size() == 1 && !day.before(selected.get(0))) {
            selected.add(day);
        } else {
            selected.clear();
            selected.add(day);
        }
        paint();
    }

    private void clearSelection() {
        selected.clear();
        paint();
    }

    private void paint() {
        List<Date> dates = getSelectedDates();
        for (int i = 0; i < cells.size(); i++) {
            boolean on = dates.contains(cellDays.get(i).getTime());
            cells.get(i).setBackgroundColor(on ? Color.rgb(0x42, 0x85, 0xF4) : Color.TRANSPARENT);
        }
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        cell.setLayoutParams(params);
        cell.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
        return cell;
    }

    private static Calendar startOfDay(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
