package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter;
import com.wdullaer.materialdatetimepicker.date.MonthAdapter;

import java.util.Calendar;
import java.util.Date;

import unnamed.DateRangeYearAccessor;

public class DialogOneDatePicker extends DatePickerDialog {
    /**
     * Anchors the year range from minYear - 100 to minYear + 300; with 2020 that is 1920 to 2320.
     */
    public int minYear = 2020;

    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    /** Tracks this picker's selection; onViewCreated sets it again on a picker that the system built again. */
    public DateRangeLimiter dateRangeLimiter;

    /** The system builds the picker again with this after a rotation; onViewCreated then takes the date that the library kept. */
    public DialogOneDatePicker() {
        this(null, new Date(), null);
    }

    public DialogOneDatePicker(Context context, Date date, OnDateSetListener listener) {
        super();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months are 0-based and DATE is the day of the month; the same values seed the
        // selection fields.
        initialize(listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DATE);
        dateRangeLimiter = new DateRangeLimiter() {
            @Override
            public Calendar getStartDate() {
                Calendar calendar = Calendar.getInstance();
                // Month 0 is January.
                calendar.set(minYear - 100, 0, 31);
                return calendar;
            }

            @Override
            public Calendar getEndDate() {
                Calendar calendar = Calendar.getInstance();
                calendar.set(minYear + 300, 12, 31);
                return calendar;
            }

            @Override
            public boolean isOutOfRange(int year, int monthOfYear, int dayOfMonth) {
                // No date is ever rejected; only the year bounds limit the choice.
                return false;
            }

            @Override
            public Calendar setToNearestDate(Calendar day) {
                // Always snaps to the tracked selection, whatever day is passed in.
                day.set(selectedYear, selectedMonth, selectedDay);
                return day;
            }

            @Override
            public int getMinYear() {
                return DateRangeYearAccessor.getMinYear(this);
            }

            @Override
            public int getMaxYear() {
                return DateRangeYearAccessor.getMaxYear(this);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        };
        setDateRangeLimiter(dateRangeLimiter);
    }

    public void showPicker(FragmentManager fragmentManager) {
        super.show(fragmentManager, "Datepickerdialog");
    }

    @Override
    public void onDayOfMonthSelected(int year, int monthOfYear, int dayOfMonth) {
        // A day on a month page of another year brings its year too, so setToNearestDate can restore all
        // three values.
        selectedYear = year;
        selectedMonth = monthOfYear;
        selectedDay = dayOfMonth;
        super.onDayOfMonthSelected(year, monthOfYear, dayOfMonth);
    }


    @Override
    public void onYearSelected(int year) {
        selectedYear = year;
        super.onYearSelected(year);
    }

    @Override
    public int getMaxYear() {
        return minYear + 300;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // Built again by the system: the library kept the date, but restored the limiter of the picker shown
            // before, which tracks that picker's fields, so this picker takes the date and tracks it with its own.
            MonthAdapter.CalendarDay day = getSelectedDay();
            selectedYear = day.getYear();
            selectedMonth = day.getMonth();
            selectedDay = day.getDay();
            setDateRangeLimiter(dateRangeLimiter);
        }
        // Re-applies the tracked year through onYearSelected once the view exists.
        onYearSelected(selectedYear);
    }
}
