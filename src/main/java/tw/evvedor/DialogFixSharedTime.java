/*
 * Edits the fixed sharing hours for one weekday inside a sized dialog fragment. The week index
 * arrives through the fragment arguments. It picks the title and the entry list taken from the
 * activity's shared device view model. That list feeds the inner adapter, and a data-set observer
 * re-runs refreshTimeViews after each add or delete, so the add button and timeline follow the
 * list. Adding goes through a time picker, then an overlap check, then an append. Confirm only
 * dismisses, and any registered dismiss listener is told after the base dismiss.
 */
package tw.evvedor;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import tw.selvitro.model.backend.SharedDeviceInfoBase;
import tw.evvedor.ViewModel.SharedDeviceViewModel;
import tw.evvedor.layout.TimelineView;
import tw.lanmeto.log.Debug;

public class DialogFixSharedTime extends DialogCustomerSize {
    /**
     * One image view per hour of the day, indexes 0 to 23, filled in onCreateView from the
     * time_slot_0 to time_slot_23 ids.
     */
    public ImageView[] slotViews = new ImageView[24];

	public Context context;
	public List fixTimes;
    /**
     * Index into weekTitleIds, 0 for Sunday through 6 for Saturday; it also selects the record
     * list entry and sets the weekday value of new entries.
     */
    public int weekIndex = 0;
    public int[] weekTitleIds = {
            R.string.weekSunday, R.string.weekMonday, R.string.weekTuesday, R.string.weekWednesday,
            R.string.weekThursday, R.string.weekFriday, R.string.weekSaturday
    };

    public TextView titleView;
    public Button confirmButton;
    public ImageView addButton;
    public ListView timeList;
    public TimelineView timeline;
    public TimePickerPopWin timePicker;
    public FixTimeItemAdapter adapter;

    public SharedDeviceViewModel viewModel;

    public DialogInterface.OnDismissListener dismissListener;

    /**
     * The index travels in the arguments under "Week Index", so onCreateView reads the same value
     * back even when the framework recreates the fragment from its arguments.
     */
    public static DialogFixSharedTime newInstance(int weekIndex) {
        Bundle arg = new Bundle();
        arg.putInt("Week Index", weekIndex);
        DialogFixSharedTime dialog = new DialogFixSharedTime();
        dialog.setArguments(arg);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.dialog_fix_shared_time, container);
        context = getContext();
        if(getActivity() != null) {
            // Scoped to the activity, so this dialog gets the same SharedDeviceViewModel instance
            // as other fragments of that activity.
            viewModel = ViewModelProviders.of(getActivity()).get(SharedDeviceViewModel.class);
        } else {
            Debug.invalidPrecondition();
        }
        if(getArguments() != null) {
            weekIndex = getArguments().getInt("Week Index");
        } else {
            Debug.invalidPrecondition();
        }
        // Takes this weekday's entry from the record list; the adapter, the add path and the
        // delete path all work on this one list object.
        fixTimes = (List) viewModel.getRecordList().get(weekIndex);
        titleView = dialog.findViewById(R.id.week);
        confirmButton = dialog.findViewById(R.id.confirm);
        addButton = dialog.findViewById(R.id.btn_add);
        timeList = dialog.findViewById(R.id.lst_shared_time);
        timeline = dialog.findViewById(R.id.tle_shared_time);
        slotViews[0] = dialog.findViewById(R.id.time_slot_0);
        slotViews[1] = dialog.findViewById(R.id.time_slot_1);
        slotViews[2] = dialog.findViewById(R.id.time_slot_2);
        slotViews[3] = dialog.findViewById(R.id.time_slot_3);
        slotViews[4] = dialog.findViewById(R.id.time_slot_4);
        slotViews[5] = dialog.findViewById(R.id.time_slot_5);
        slotViews[6] = dialog.findViewById(R.id.time_slot_6);
        slotViews[7] = dialog.findViewById(R.id.time_slot_7);
        slotViews[8] = dialog.findViewById(R.id.time_slot_8);
        slotViews[9] = dialog.findViewById(R.id.time_slot_9);
        slotViews[10] = dialog.findViewById(R.id.time_slot_10);
        slotViews[11] = dialog.findViewById(R.id.time_slot_11);
        slotViews[12] = dialog.findViewById(R.id.time_slot_12);
        slotViews[13] = dialog.findViewById(R.id.time_slot_13);
        slotViews[14] = dialog.findViewById(R.id.time_slot_14);
        slotViews[15] = dialog.findViewById(R.id.time_slot_15);
        slotViews[16] = dialog.findViewById(R.id.time_slot_16);
        slotViews[17] = dialog.findViewById(R.id.time_slot_17);
        slotViews[18] = dialog.findViewById(R.id.time_slot_18);
        slotViews[19] = dialog.findViewById(R.id.time_slot_19);
        slotViews[20] = dialog.findViewById(R.id.time_slot_20);
        slotViews[21] = dialog.findViewById(R.id.time_slot_21);
        slotViews[22] = dialog.findViewById(R.id.time_slot_22);
        slotViews[23] = dialog.findViewById(R.id.time_slot_23);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sizes the dialog through the base class ratios: top offset 0, height 0.8, width 0.9.
        super.setYRatio(0.0f);
        super.setHeightRatio(0.8f);
        super.setWidthRatio(0.9f);

        // weekIndex must lie in 0..6 or this lookup throws.
        String weekTitle = getResources().getString(weekTitleIds[weekIndex]);
        titleView.setText(String.format(getString(R.string.shared_time_edit_title), weekTitle));
        adapter = new FixTimeItemAdapter(fixTimes);
        timeList.setAdapter(adapter);
        // Each notifyDataSetChanged, from an add or a row delete, arrives here and redraws the add
        // button and the timeline.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshTimeViews();
            }
        });
        // Initial draw, since the observer fires only on later changes.
        refreshTimeViews();
        confirmButton.setOnClickListener(this::onDoneClicked);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * With two or more entries the add button is hidden (INVISIBLE, so it keeps its space).
     * Otherwise it is shown and wired to onAddClicked, which caps additions from this dialog at
     * two. The timeline is then given the current list.
     */
    public final void refreshTimeViews() {
	    if(fixTimes.size() >= 2) {
	        addButton.setVisibility(View.INVISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(this::onAddClicked);
        }
        timeline.setFixTimeList(fixTimes);
    }

    /**
     * True when the hour range touches any stored entry, comparing hours only, with both ends
     * inclusive. A hit is a new start inside an entry, a new end inside an entry, or the new range
     * covering an entry. Example: stored 8 to 10 and new 10 to 12 gives true from the first test,
     * since 10 >= 8 and 10 <= 10; new 11 to 12 gives false. An empty or null list gives false.
     */
    public final boolean overlaps(int weekDay, int startHour, int endHour) {
        boolean overlapFlag = false;
        if(fixTimes != null && fixTimes.size() > 0) {
            for(int i = 0;i < fixTimes.size();i++) {
                SharedDeviceInfoBase.FixTime fixTime = (SharedDeviceInfoBase.FixTime) fixTimes.get(i);
                if(startHour >= fixTime.getStartTimeHourOfDay() && startHour <= fixTime.getEndTimeHourOfDay()) {
                    overlapFlag = true;
                } else if(endHour >= fixTime.getStartTimeHourOfDay() && endHour <= fixTime.getEndTimeHourOfDay()) {
                    overlapFlag = true;
                } else if(startHour <= fixTime.getStartTimeHourOfDay() && endHour >= fixTime.getEndTimeHourOfDay()) {
                    overlapFlag = true;
                }
            }
        }
        return overlapFlag;
    }

    private void onAddClicked(View view) {
        showTimePicker(adapter, new TimePickerPopWin.OnTimePickedListener() {
            @Override
            public void onTimePicked(int startHour, int endHour) {
                // 6 becomes 1 and any other index i becomes i + 2, so 0 gives 2 and 5 gives 7.
                int weekDay = (weekIndex == 6 ? 1 : (weekIndex + 2));
                if(overlaps(weekDay, startHour, endHour)) {
                    showOverlapMessage();
                } else {
                    // The new entry passes minute 0 with the start hour and minute 59 with the end
                    // hour, both on the same weekday; notifyDataSetChanged then triggers the
                    // observer refresh.
                    fixTimes.add(new SharedDeviceInfoBase.FixTime(weekDay, startHour, 0, weekDay, endHour, 59));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void onDoneClicked(View view) {
	    // Allowing state loss lets the dismiss go through even after state was saved; onDismiss
	    // then notifies the listener.
	    dismissAllowingStateLoss();
    }

    public final void showTimePicker(FixTimeItemAdapter adapter, TimePickerPopWin.OnTimePickedListener listener) {
        // A new picker is built only when none is showing, so repeated taps do not stack pickers;
        // it offers hours 0 to 24 and reports the chosen start and end hours to the listener.
        if (timePicker == null || !timePicker.isShowing()) {
            timePicker = new TimePickerPopWin.Builder(getContext(), listener)
                    .setConfirmText(getContext().getString(R.string.dialog_confirm)).setCancelText(getContext().getString(R.string.dialog_cancel))
                    .setTextSize(14).setTitleSize(16).setStartHour(0).setEndHour(24)
                    .setCancelTextColor(Color.parseColor("#999999"))
                    .setConfirmTextColor(R.color.main_color).build();
            timePicker.showWithAnimation(getView());
        }
    }

    public final void showOverlapMessage() {
	    DialogMessage dialog = DialogMessage.create();
	    // The single button closes this message through dismissMessage; the message is hosted in
	    // this dialog's child fragment manager.
	    dialog.setTitleText(getString(R.string.error)).setMessage(getString(R.string.time_overlap)).
                setPositiveButton(getString(R.string.activity_cancel), view -> dismissMessage(dialog,view)).
                showDialog(getChildFragmentManager());
    }

    public static void dismissMessage(DialogMessage dialog, View view) {
        if(dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

	/**
	 * One row per entry of the given list, showing its time span and a delete button.
	 */
	public class FixTimeItemAdapter extends BaseAdapter {
        public List items;
        public LayoutInflater inflater;

        public FixTimeItemAdapter(List items) {
            this.items = items;
            // Uses the outer dialog's context, so the adapter must be built after onCreateView has
            // set it.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row supplies its holder from the tag, replacing the one made here; a new
            // row is inflated, looked up and tagged once.
            ViewHolder holder = new ViewHolder();
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.widget_fix_item, parent, false);
                holder.titleView = convertView.findViewById(R.id.time);
                holder.deleteButton = convertView.findViewById(R.id.btn_delete);
                holder.container = convertView.findViewById(R.id.typeCheckE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SharedDeviceInfoBase.FixTime time = (SharedDeviceInfoBase.FixTime) items.get(position);
            // The calendars keep today's date and only hour and minute are set, so only the time
            // is shown; e.g. 8:00 to 10:59 renders as "08:00 ~ 10:59".
            DateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Calendar c1 = Calendar.getInstance();
            c1.set(Calendar.HOUR_OF_DAY, time.getStartTimeHourOfDay());
            c1.set(Calendar.MINUTE, time.getStartTimeMinute());
            Calendar c2 = Calendar.getInstance();
            c2.set(Calendar.HOUR_OF_DAY, time.getEndTimeHourOfDay());
            c2.set(Calendar.MINUTE, time.getEndTimeMinute());
            String start = dateFormat.format(c1.getTime());
            String end = dateFormat.format(c2.getTime());
            if(start == null || end == null) {
                Debug.invalidPrecondition();
            }
            holder.titleView.setText(start + " ~ " + end);
            // The lambda captures this row's position. Each delete calls notifyDataSetChanged,
            // which rebinds the rows, so the captured positions are refreshed after every removal.
            holder.deleteButton.setOnClickListener(view -> removeItem(position, view));
            return convertView;
        }

        private void removeItem(int position, View view) {
            // Removes by index from fixTimes, which is the same list object as items because the
            // adapter was built with it.
            fixTimes.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Caches a row's views in its tag so rebinding skips findViewById.
         */
        public class ViewHolder {
	        public TextView titleView;
	        public ImageView deleteButton;
	        public TableLayout container;

	        private ViewHolder() {}
        }
    }
}
