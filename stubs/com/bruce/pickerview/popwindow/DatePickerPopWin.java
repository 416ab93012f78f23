// Stand-in for the bruce pickerview date popup (the registry does not serve that library): year, month and day wheels that report the chosen date.
package com.bruce.pickerview.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bruce.pickerview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DatePickerPopWin extends PopupWindow {
    public interface OnDatePickedListener {
        /** month counts from 1; dateDesc is "yyyy-MM-dd". */
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    public static class Builder {
        private final Context context;
        private final OnDatePickedListener listener;
        private String textConfirm = "Confirm";
        private String textCancel = "Cancel";
        private int btnTextSize = 16;
        private int viewTextSize = 25;
        private int colorCancel = Color.parseColor("#999999");
        private int colorConfirm = Color.parseColor("#303F9F");
        private int minYear = 1900;
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        private boolean showDayMonthYear;
        private String dateChose = "";

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder textConfirm(String text) {
            textConfirm = text;
            return this;
        }

        public Builder textCancel(String text) {
            textCancel = text;
            return this;
        }

        public Builder btnTextSize(int size) {
            btnTextSize = size;
            return this;
        }

        public Builder viewTextSize(int size) {
            viewTextSize = size;
            return this;
        }

        public Builder colorCancel(int color) {
            colorCancel = color;
            return this;
        }

        public Builder colorConfirm(int color) {
            colorConfirm = color;
            return this;
        }

        public Builder minYear(int year) {
            minYear = year;
            return this;
        }

        public Builder maxYear(int year) {
            maxYear = year;
            return this;
        }

        public Builder showDayMonthYear(boolean dayFirst) {
            showDayMonthYear = dayFirst;
            return this;
        }

        /** The date the wheels open on, as "yyyy-MM-dd"; anything else opens on today. */
        public Builder dateChose(String date) {
            dateChose = date;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }

    private final OnDatePickedListener listener;
    private final int minYear;
    private final LoopView yearView;
    private final LoopView monthView;
    private final LoopView dayView;

    public DatePickerPopWin(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        listener = builder.listener;
        minYear = builder.minYear;

        Calendar chosen = Calendar.getInstance();
        String[] parts = builder.dateChose == null ? new String[0] : builder.dateChose.split("-");
        if (parts.length == 3) {
            try {
                chosen.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            } catch (NumberFormatException e) {
                chosen = Calendar.getInstance();
            }
        }

        yearView = new LoopView(context);
        monthView = new LoopView(context);
        dayView = new LoopView(context);
        List<String> years = new ArrayList<>();
        for (int year = builder.minYear; year <= builder.maxYear; year++) {
            years.add(String.valueOf(year));
        }
        List<String> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(String.format(Locale.ROOT, "%02d", month));
        }
        yearView.setDataList(years);
        monthView.setDataList(months);
        int year = Math.min(Math.max(chosen.get(Calendar.YEAR), builder.minYear), builder.maxYear);
        yearView.setInitPosition(year - builder.minYear);
        monthView.setInitPosition(chosen.get(Calendar.MONTH));
        fillDays(chosen.get(Calendar.DAY_OF_MONTH) - 1);
        yearView.setLoopListener(item -> fillDays(dayView.getValue()));
        monthView.setLoopListener(item -> fillDays(dayView.getValue()));

        LinearLayout wheels = new LinearLayout(context);
        LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        LoopView[] order = builder.showDayMonthYear
                ? new LoopView[]{dayView, monthView, yearView}
                : new LoopView[]{yearView, monthView, dayView};
        for (LoopView wheel : order) {
            // Below API 29 the wheel text size is never set, so viewTextSize has no effect there,
            // unlike the library, which always sizes its wheels with it.
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextSize(builder.viewTextSize * context.getResources().getDisplayMetrics().scaledDensity);
            }
            wheels.addView(wheel, wheelParams);
        }

        Button cancel = new Button(context);
        cancel.setText(builder.textCancel);
        cancel.setTextColor(builder.colorCancel);
        cancel.setTextSize(builder.btnTextSize);
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setText(builder.textConfirm);
        confirm.setTextColor(builder.colorConfirm);
        confirm.setTextSize(builder.btnTextSize);
        confirm.setOnClickListener(v -> confirm());
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(buttons);
        content.addView(wheels);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Refills the day wheel for the chosen year and month, keeping the day where it fits. */
    private void fillDays(int dayIndex) {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(minYear + yearView.getValue(), monthView.getValue(), 1);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> items = new ArrayList<>();
        for (int day = 1; day <= days; day++) {
            items.add(String.format(Locale.ROOT, "%02d", day));
        }
        dayView.setDataList(items);
        dayView.setInitPosition(Math.min(dayIndex, days - 1));
    }

    private void confirm() {
        int year = minYear + yearView.getValue();
        int month = monthView.getValue() + 1;
        int day = dayView.getValue() + 1;
        listener.onDatePickCompleted(year, month, day, String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day));
        dismiss();
    }

    /**
     * The popup appears at once at the bottom here, while the library's showPopWin slides its
     * content up with an animation.
     */
    public void showPopWin(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
