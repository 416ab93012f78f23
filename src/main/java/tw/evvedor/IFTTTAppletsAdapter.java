/*
 * RecyclerView adapter for a fixed list of four IFTTT applet buttons, each with an icon, a title
 * and a link. The constructor reads the links from the remote settings. Any link that is missing,
 * or all four when the settings are absent, falls back to one shared default URL.
 * onCreateViewHolder inflates a row and looks up its button once. onBindViewHolder sets the text
 * and the left icon and attaches a click handler that opens the item's URL with ACTION_VIEW
 * through the Context given to the constructor.
 */
package tw.evvedor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.evvedor.model.firebase.WrapperRemoteConfig;
import tw.lanmeto.log.Debug;

public class IFTTTAppletsAdapter extends RecyclerView.Adapter<IFTTTAppletsAdapter.ViewHolder> {

    public List<ViewItem> items;
    public Context context;

    public IFTTTAppletsAdapter(Context ctx) {
        context = ctx;

        String gpsUrl = null;
        String alexaUrl = null;
        String googleAssistantUrl = null;
        String sunsetUrl = null;

        // 讀取 Firebase 雲端取得的常用變數
        WrapperRemoteConfig.ResponseIFTTTSettingsGet iftttSettings = WrapperRemoteConfig.getIftttSettings();
        // The settings may be absent; then all four URLs stay null and take the default below.
        if (iftttSettings != null) {
            gpsUrl = iftttSettings.getIftttIntentUrlStrGps();
            alexaUrl = iftttSettings.getIftttIntentUrlStrAlexa();
            googleAssistantUrl = iftttSettings.getIftttIntentUrlStrGoogleAssistant();
            sunsetUrl = iftttSettings.getIftttIntentUrlStrSunset();
        } else {
            Debug.invalidPrecondition();
        }

        // Insertion order sets the positions: 0 GPS, 1 Alexa, 2 Google Assistant, 3 sunset.
        items = new ArrayList<>();

        items.add(new ViewItem(
                R.drawable.ifttt_logo_1,
                R.string.gps_to_evvedor,
                gpsUrl != null ? gpsUrl : "https://ifttt.com/example_account" ));

        items.add(new ViewItem(
                R.drawable.ifttt_logo_alexa,
                R.string.evvedor_to_alexa,
                alexaUrl != null ? alexaUrl : "https://ifttt.com/example_account"));

        items.add(new ViewItem(
                R.drawable.ifttt_logo_2,
                R.string.evvedor_to_google_assistant,
                googleAssistantUrl != null ? googleAssistantUrl : "https://ifttt.com/example_account" ));

        items.add(new ViewItem(
                R.drawable.ifttt_mountain_sunset,
                R.string.manual_trigger_for_location_based_sunset_feature,
                sunsetUrl != null ? sunsetUrl : "https://ifttt.com/example_account"));
    }

    private void openLink(ViewItem item, View view) {
        // An implicit view intent, so the system chooses the app that handles the URL.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String url = ViewItem.getUrl(item);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        // A position past the list end leaves the row unbound.
        if (items.size() <= pos) {
            Debug.invalidPrecondition();
            return;
        }

        ViewItem item = items.get(pos);
        if (item == null || viewHolder.button == null || context.getResources() == null) {
            Debug.invalidPrecondition();
            return;
        }
        String title = context.getString(item.getTitleRes());

        // 設定按鈕的圖示、文字
        viewHolder.button.setText(title);
        // The icon goes on the left side only; the zeros leave the other three sides without a
        // drawable.
        viewHolder.button.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);

        // 設定按鈕按下後, 開啟對應的連結
        viewHolder.button.setOnClickListener( v -> openLink(item, v));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.recyclerview_item_ifttt_applet, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        // Looked up once per holder; later binds reuse this reference.
        viewHolder.button = contactView.findViewById(R.id.actionIft);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One applet row: drawable and string resource ids plus the link it opens.
     */
    public static class ViewItem {
        public int iconRes;
        public int titleRes;
        public String url;

        public ViewItem(int icon, int title, String url) {
            this.iconRes = icon;
            this.titleRes = title;
            this.url = url;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public static String getUrl(ViewItem viewItem) {
            return viewItem.url;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public Button button;

        public ViewHolder(final View itemView) {
            super(itemView);
        }
    }
}
