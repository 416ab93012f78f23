/*
 * Adapts a list of TwoLineItem objects into rows that show a title and a subtitle.
 * onCreateViewHolder inflates each row, caches its two text views in the holder and attaches one
 * shared click handler. onBindViewHolder fills those views from the item at that position. The
 * item count is read live from the list, so the caller's list must stay in step with any notify
 * calls.
 */
package tw.evvedor.gdpr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tw.evvedor.R;
import tw.lanmeto.log.Debug;

public class TwoLineAdapter extends RecyclerView.Adapter<TwoLineAdapter.ViewHolder> {

    public Context context;
    /**
     * A raw ArrayList. Every element must be a TwoLineItem, otherwise the cast in onBindViewHolder
     * throws ClassCastException.
     */
    public ArrayList items;
    public View.OnClickListener onItemClickListener;

    /**
     * The list reference is kept, not copied, so later changes the caller makes to it show up in
     * the adapter.
     */
    public TwoLineAdapter(Context context, ArrayList t) {
        this.context = context;
        items = t;
        onItemClickListener = null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Guards against a position past the end of the list, which can happen if the list shrank
        // without a notify. The row is left unbound.
        if (items.size() <= position) {
            Debug.invalidPrecondition();
            return;
        }
        TwoLineItem item = (TwoLineItem) items.get(position);
        // A null element, or a layout without either text view, is reported and the row keeps its
        // old text.
        if (item == null || holder.titleView == null || holder.subtitleView == null) {
            Debug.invalidPrecondition();
            return;
        }

        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getDescription());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_2_line_listview, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.titleView = (TextView) view.findViewById(R.id.tvTwoLineTitle);
        viewHolder.subtitleView = (TextView) view.findViewById(R.id.tvTwoLineListDesc);
        // The listener field is read at click time, so a listener set after rows were created
        // still works. The handler receives the clicked row view, not the position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickListener) {
                    onItemClickListener.onClick(view);
                }
            }
        });
        return viewHolder;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
