/*
 * List adapter that shows a camera's recorded playback events as rows of date, time and a
 * state-driven icon, and starts or stops playback when a row is clicked. Clicks go through the
 * device's connection, which must be a PKAvapiConnection or a GWellDoorBellConnection holding the
 * matching event type, and a successful start is announced on the EventBus. selectedPosition,
 * pendingPlayback and the playback flags are shared by the click handler, getView and the bus
 * subscriber. The class has no constructor, so playbackEvents, context, inflater and statusMap
 * must be assigned before the list asks for rows.
 */
package tw.evvedor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.IPlaybackEvent;
import tw.selvitro.model.connection.PKAvapiConnection;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtEnableIPCamEvent;
import tw.evvedor.events.PtDeviceAddEvent;
import tw.lanmeto.log.Debug;

public class CameraEventAdapter extends BaseAdapter {
    /**
     * Raw list whose elements are cast to IPlaybackEvent. Row positions index it directly.
     */
    public ArrayList playbackEvents;
    public Context context;
    public PKDevice device;
    public IConnection connection;
    public LayoutInflater inflater;
    /**
     * Row drawn with the highlighted background. Within this class it changes only after a
     * playback start succeeds.
     */
    public int selectedPosition;
    public boolean loading = false;
    /**
     * Set when a playback start succeeds and cleared only by a matching connection event. Until
     * then every click is ignored.
     */
    public boolean pendingPlayback = false;

    /**
     * Maps an Integer row position to its ControlStatus. getView fills in missing entries with
     * state 0.
     */
    public HashMap statusMap;

    public boolean playbackActive = false;
    public boolean playbackStopped = false;

    /**
     * Caches a row's child views, looked up once at inflation and kept in the row's tag.
     */
    public class ViewHolder {
        public ImageButton button = null;
        public TextView dateText = null;
        public TextView timeText = null;
        public ImageView icon = null;
        public LinearLayout container = null;

        private ViewHolder() {}
    }

    private void onItemClick(int position, View view) {
        if (device == null) {
            EventBus.getDefault().post(new PtDeviceAddEvent());
            return;
        }

        // Re-read on each click, so the connection the device currently holds is the one used.
        connection = device.getConnection();

        if (pendingPlayback)
            return;

        IPlaybackEvent e = (IPlaybackEvent) playbackEvents.get(position);
        // Clicking the already selected row while playback is active sends the same request with 0
        // in place of 16. A success only sets playbackStopped and leaves the selection unchanged.
        if (playbackActive && selectedPosition == position) {
            boolean ok;
            if (connection instanceof PKAvapiConnection) {
                if (!(e instanceof PKAvapiConnection.SAvEvent)) {
                    Debug.logUnexpected();
                    return;
                }
                ok = ((PKAvapiConnection) connection).playbackEvent((PKAvapiConnection.SAvEvent) e, 0);
            } else if (connection instanceof GWellDoorBellConnection) {
                if (!(e instanceof GWellDoorBellConnection.PlaybackEvent)) {
                    Debug.logUnexpected();
                    return;
                }
                ok = ((GWellDoorBellConnection) connection).playbackEvent((GWellDoorBellConnection.PlaybackEvent) e, 0);
            } else {
                Debug.logUnexpected();
                return;
            }
            if (ok)
                playbackStopped = true;
            return;
        }

        // Java leaves selectedPosition at 0 until it is assigned, so this event is posted even on
        // the first click unless a negative value has been set.
        if (selectedPosition >= 0)
            EventBus.getDefault().post(new PtEnableIPCamEvent(device.getUuid(), false, 1));

        boolean ok;
        if (connection instanceof PKAvapiConnection) {
            if (!(e instanceof PKAvapiConnection.SAvEvent)) {
                Debug.logUnexpected();
                return;
            }
            ok = ((PKAvapiConnection) connection).playbackEvent((PKAvapiConnection.SAvEvent) e, 16);
        } else if (connection instanceof GWellDoorBellConnection) {
            if (!(e instanceof GWellDoorBellConnection.PlaybackEvent)) {
                Debug.logUnexpected();
                return;
            }
            ok = ((GWellDoorBellConnection) connection).playbackEvent((GWellDoorBellConnection.PlaybackEvent) e, 16);
        } else {
            Debug.logUnexpected();
            return;
        }
        // The row becomes selected before the UID check, so it is highlighted on the next redraw
        // even when no event is posted.
        if (ok) {
            pendingPlayback = true;
            loading = false;
            selectedPosition = position;
            String uid = connection.getUID();
            if(uid == null) {
                Debug.logUnexpected();
                return;
            }
            EventBus.getDefault().post(new OnCameraStartPlaybackItemClickedEvent(connection.getUID()));
        }
    }

    /**
     * Carries the connection's UID to subscribers once a playback request has been accepted.
     */
    public static class OnCameraStartPlaybackItemClickedEvent {
        public String uid;

        public OnCameraStartPlaybackItemClickedEvent(String uid) {
            this.uid = uid;
        }
    }

    /**
     * Formats epoch milliseconds in the default time zone, and Locale.US keeps the digits and
     * separators fixed. For example, 0 ms in a UTC zone gives "01/01/1970" for "dd/MM/yyyy" and
     * "00:00:00" for "HH:mm:ss".
     */
    public final String formatTime(long timeStamp, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(calendar.getTime());
    }

    @Override
    public int getCount() {
        return playbackEvents.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Per-row display state. The values 0, 1 and 2 each pick an icon and a button drawable in
     * getView.
     */
    public class ControlStatus {
        public int state;

        private ControlStatus() {}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        // A Space carries no ViewHolder tag, so it is replaced with a freshly inflated row, just
        // like a missing view.
        if (null == convertView || convertView instanceof Space) {
            convertView = inflater.inflate(R.layout.camera_events_listview_item, parent, false);
            viewholder = new ViewHolder();
            viewholder.button = (ImageButton) convertView.findViewById(R.id.camera_events_listview_play_button);
            viewholder.dateText = (TextView) convertView.findViewById(R.id.camera_events_listview_date);
            viewholder.timeText = (TextView) convertView.findViewById(R.id.camera_events_listview_time);
            viewholder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
            viewholder.container = convertView.findViewById(R.id.camera_events_listview_item_linear_layout_container);
            convertView.setTag(viewholder);

        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        if(selectedPosition==position) {
            viewholder.container.setBackgroundResource(R.drawable.ck_btn_stars_green);
        } else {
            viewholder.container.setBackgroundResource(R.drawable.ck_btn_stars);
        }

        // Re-bound on every call because a recycled view may now stand for a different position.
        convertView.setOnClickListener(v -> onItemClick(position, v));


        // The int position is boxed to an Integer key, which matches how entries are stored just
        // below.
        ControlStatus status = (ControlStatus) statusMap.get(position);
        if(status == null) {
            status = new ControlStatus();
            status.state = 0;
            statusMap.put(position, status);
        }
        // A state outside 0 to 2 changes neither drawable, so the row keeps whatever the recycled
        // view last showed.
        switch(status.state) {
            case 0:
                viewholder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.camera_events_item_frame));
                viewholder.button.setImageDrawable(context.getResources().getDrawable(2131231150));
                break;
            case 1:
                viewholder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.pk_playback_icon));
                viewholder.button.setImageDrawable(context.getResources().getDrawable(R.drawable.play_arrow_circle_outline));
                break;
            case 2:
                viewholder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_swap_vert_circle_outline_white_24dp));
                viewholder.button.setImageDrawable(context.getResources().getDrawable(R.drawable.play_arrow_circle_outline));
                break;
        }
        viewholder.dateText.setText(formatTime(((IPlaybackEvent) playbackEvents.get(position)).getDateTimeInMillis(), "dd/MM/yyyy"));
        viewholder.timeText.setText(formatTime(((IPlaybackEvent) playbackEvents.get(position)).getDateTimeInMillis(), "HH:mm:ss"));
        ((IPlaybackEvent) playbackEvents.get(position)).getEventType();

        return convertView;
    }

    /**
     * Runs on the main thread. TextUtils.equals treats two nulls as equal, and both device and
     * connection are dereferenced here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtConnectionEvent event) {

        if(!TextUtils.equals(event.getUID(), device.getUuid()))
            return;

        // Only this status releases the pendingPlayback lock that a successful click sets.
        if (connection.getStatus() == 1002) {
            pendingPlayback = false;
            return;
        }
    }
}
