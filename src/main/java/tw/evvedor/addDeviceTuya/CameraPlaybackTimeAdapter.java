/*
 * Lists cloud playback time pieces in a RecyclerView, showing each piece's start time as HH:mm:ss,
 * its length as mm:ss and a play or pause icon. playItems runs parallel to timePieces with one
 * TuyaPlayItem per piece, and onBindViewHolder indexes it by position. resetPlayItems must
 * therefore be rerun whenever the length of timePieces changes. A tap on an icon moves the item's
 * state machine forward, passes the resulting state to the listener and rebinds every row.
 */
package tw.evvedor.addDeviceTuya;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.thingclips.smart.camera.middleware.cloud.bean.TimePieceBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.evvedor.R;

public class CameraPlaybackTimeAdapter extends RecyclerView.Adapter<CameraPlaybackTimeAdapter.MyViewHolder> {

    public LayoutInflater inflater;

    public Context context;

    public List<TimePieceBean> timePieces;

    /**
     * -1 means no item is selected; onItemClick tests for it before resetting the previous item.
     */
    public int selectedPosition = -1;

    public int previousPosition = -1;

    public List<TuyaPlayItem> playItems;

    public OnTimeItemListener listener;

    public boolean expanded = false;

    /**
     * state takes the values 0 to 3 set by onItemClick; the icon shows pause for 1 and 3 and play
     * for 0 and 2.
     */
    public static class TuyaPlayItem
    {
        public int state = 0;
        public boolean active = false;

        static public int getItemState(TuyaPlayItem ob)
        {
            return ob.getState();
        }

        static public void setItemState(TuyaPlayItem ob, int newState)
        {
            ob.setState(newState);
        }

        static public void setItemActive(TuyaPlayItem ob, boolean isActive)
        {
            ob.setActive(isActive);
        }

        public final int getState() { return state; }
        public final void setState(int item) { this.state = item; }
        public final void setActive(boolean active){ this.active = active; }

        /**
         * The private constructor leaves creation to the enclosing adapter, in resetPlayItems.
         */
        private TuyaPlayItem() {}
    }

    public CameraPlaybackTimeAdapter(Context context, List<TimePieceBean> timeData) {
        inflater = LayoutInflater.from(context);
        timePieces = timeData;

        playItems = new ArrayList<TuyaPlayItem>();
        resetPlayItems();
    }

    //點擊時(回溯)
    private void onItemClick(
            int position,
            TimePieceBean bean,
            View view) {

        int playClickType = 0;

        // The ifs run one after another, but the stored state changes only afterwards, so exactly
        // one of them matches. Repeated taps on the selected item go 0 to 1, 1 to 2, 2 to 3 and 3
        // to 2, so after the first tap the state alternates between 2 and 3.
        if (position == selectedPosition) {
            //當前item
            if(TuyaPlayItem.getItemState(playItems.get(position)) == 0)
            {
                playClickType = 1;
            }
            if(TuyaPlayItem.getItemState(playItems.get(position)) == 1)
            {
                playClickType = 2;
            }
            if(TuyaPlayItem.getItemState(playItems.get(position)) == 2)
            {
                playClickType = 3;
            }
            if(TuyaPlayItem.getItemState(playItems.get(position)) == 3)
            {
                playClickType = 2;
            }
            TuyaPlayItem.setItemState(playItems.get(position), playClickType);
            TuyaPlayItem.setItemActive(playItems.get(position), true);
        }

        //新的item
        if (position != selectedPosition) {
            // Tapping a different item sends the old one back to state 0. The new one always
            // starts at 1, and that value is also what the listener receives.
            if (selectedPosition != -1) {
                //原有的影片設回0
                TuyaPlayItem.setItemState(playItems.get(selectedPosition), 0);
                TuyaPlayItem.setItemActive(playItems.get(selectedPosition), false);
            }
            //新播放的影片設為1
            TuyaPlayItem.setItemState(playItems.get(position), 1);
            TuyaPlayItem.setItemActive(playItems.get(position), true);
            selectedPosition = position;
            playClickType = 1;
        }

        if(listener != null)
            listener.onTimeItemClick(bean, playClickType);

        // A full rebind is needed because two rows may change and every click lambda captures its
        // position at bind time.
        notifyDataSetChanged();
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(millis));
    }

    /**
     * The argument is a count of seconds, the end minus the start of a piece, and whole hours are
     * dropped. For example, 3725 becomes 125 after the modulo, which gives 2 minutes and 5
     * seconds, or "02:05".
     */
    public static String formatDuration(int millis) {
        StringBuilder sb = new StringBuilder();
        int duration = millis;
        duration %= 3600;
        int m = duration / 60;
        if (m < 10)
            sb.append("0").append(m).append(":");
        else
            sb.append("").append(m).append(":");
        duration %= 60;
        int s = duration;
        if (s < 10)
            sb.append("0").append(s);
        else
            sb.append("").append(s);
        return sb.toString();
    }

    public String formatDate(long millis) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
    }

    public void resetPlayItems()
    {
        // Both positions return to -1 so that no old index can point past the rebuilt list.
        previousPosition = selectedPosition = -1;
        if(playItems == null)
            playItems = new ArrayList<TuyaPlayItem>();

        playItems.clear();
        for(int i=0;i<timePieces.size();i++)
            playItems.add(new TuyaPlayItem());
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        TimePieceBean bean = timePieces.get(position);
        // Start times are in seconds and are scaled to milliseconds; SimpleDateFormat formats them
        // in the default time zone.
        holder.timeText.setText(formatTime(bean.getStartTime() * 1000L));
        int duration = bean.getEndTime() - bean.getStartTime();
        holder.durationText.setText(formatDuration(duration));

        switch(TuyaPlayItem.getItemState(playItems.get(position))){
            case 0:
                holder.iconView.setImageResource(R.drawable.smart_cloud_theme02_h_video_play);
                break;
            case 1:
                holder.iconView.setImageResource(R.drawable.smart_cloud_theme02_h_video_pause);
                break;
            case 2:
                holder.iconView.setImageResource(R.drawable.smart_cloud_theme02_h_video_play);
                break;
            case 3:
                holder.iconView.setImageResource(R.drawable.smart_cloud_theme02_h_video_pause);
                break;
            default:
                holder.iconView.setImageResource(R.drawable.smart_cloud_theme02_ic_video_default);
                break;

        }
        holder.iconView.setOnClickListener(v -> onItemClick(position, bean, v));
    }

    @Override
    public CameraPlaybackTimeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = inflater.inflate(R.layout.smart_cloud_item_timeline_time, parent, false);
        return new MyViewHolder(view);
    }

    public void setOnTimeItemListener(OnTimeItemListener l) {
        listener = l;
    }

    @Override
    public int getItemCount() {
        return timePieces.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView durationText;
        public TextView timeText;
        public ImageView iconView;

        public MyViewHolder(View itemView) {
            super(itemView);
            durationText = (TextView) itemView.findViewById(R.id.duration_text);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            iconView = (ImageView) itemView.findViewById(R.id.icon_view);
            durationText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            timeText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }

    public interface OnTimeItemListener {
        void onTimeItemClick(TimePieceBean bean, int state);
    }
}
