/*
 * Shows a named dialog that lists string options as single-choice checkboxes. On confirm, it
 * reports the dialog's name and the chosen index to an optional listener, then dismisses.
 * newInstance sets the layout and cancel behaviour, and onViewCreated then wires the list and
 * button, so the adapter exists only once the view is created. The inner adapter holds the
 * selection index and refreshes the old and new rows whenever it changes.
 */
package tw.evvedor.remoteControlManagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tw.evvedor.DialogMessage;

public class DialogRemoteFunction extends DialogMessage {

    public String name;
    public ArrayList<String> options;
    public RecyclerView recyclerView;
    public Button confirmButton;
    public Adapter adapter;
    public OptionListener optionListener;

    public DialogRemoteFunction(String name, ArrayList<String> options) {
        this.name = name;
        this.options = options;
    }


    /**
     * Reads adapter, so this relies on onViewCreated having run. The dialog dismisses whether or
     * not a listener was set.
     */
    private void onConfirmClicked(View view) {
        OptionListener optionListener = this.optionListener;
        if (optionListener != null) {
            // With null or empty options, the position passed here is -1.
            optionListener.onOptionSelected(name, adapter.getSelectedPosition());
        }
        dismiss();
    }

    /**
     * Use this instead of the bare constructor to get the custom layout, cancel icon and
     * cancelable setting. The listener can be set any time before confirm is tapped, because
     * onConfirmClicked reads it only then.
     */
    public static DialogRemoteFunction newInstance(String name, ArrayList<String> options) {
        DialogRemoteFunction dialog = new DialogRemoteFunction(name, options);
        dialog.setCustomerLayoutRes(2131558498);

        dialog.setShowCancelIcon(true);
        dialog.setCancelable(true);
        return dialog;
    }

    public void setOptionListener(OptionListener listener) {
        this.optionListener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(2131362716);
        confirmButton = view.findViewById(tw.evvedor.R.id.btn_confirm);

        adapter = new Adapter(options);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    public interface OptionListener {
        void onOptionSelected(String button, int position);
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        public ArrayList<String> options;
        /**
         * -1 means no selection. The constructor moves it to 0 when there is at least one option,
         * so a non-empty list starts with its first row checked.
         */
        public int selectedPosition = -1;

        public Adapter(ArrayList<String> options) {
            this.options = options;
            if (options != null && !options.isEmpty()) {
                selectedPosition = 0;
            }
        }

        @NonNull
        @Override
        public Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(2131558574, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Adapter.ViewHolder holder, int position) {
            String option = options.get(position);
            holder.checkBox.setOnCheckedChangeListener(null); // 避免 checked event 被呼叫
            holder.checkBox.setChecked(selectedPosition == position);
            holder.checkBox.setText(option);

            // 每個 item 設定獨立的 listener
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onCheckedChanged(position, buttonView, isChecked)
            );
        }

        /**
         * The selection changes only when a box at a different row becomes checked. Unchecking the
         * selected box is ignored, so selectedPosition keeps that row.
         */
        private void onCheckedChanged(int position, CompoundButton buttonView, boolean isChecked) {
            if (isChecked && selectedPosition != position) {
                setSelectedPosition(position);
            }
        }

        @Override
        public int getItemCount() {
            return options == null ? 0 : options.size();
        }

        /**
         * Notifying both rows rebinds them, which unchecks the old box and checks the new one;
         * moving from 0 to 2 notifies rows 0 and 2. The old row is skipped when it was -1, which
         * is not a valid adapter position.
         */
        public void setSelectedPosition(int newPosition) {
            int oldPosition = selectedPosition;
            selectedPosition = newPosition;
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }
            notifyItemChanged(newPosition);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CheckBox checkBox;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(2131362016);
            }
        }
    }


}
