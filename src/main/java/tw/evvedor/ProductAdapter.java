/*
 * Shows a grid of products and reports taps on them. The constructor reads
 * device_masking_view_mode once to choose between two looks: an icon with a label, or only a badge
 * image. ProductItem.fromTypedArray builds the list from a typed array of typed arrays and turns
 * each configured type resource into a number from 1 to 12. onItemClick checks that number, then
 * either posts a PtProductSelectEvent on the default EventBus or shows a logged toast.
 */
package tw.evvedor;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.events.PtProductSelectEvent;
import tw.evvedor.model.FeatureAccessPriority;
import tw.lanmeto.log.Debug;

public class ProductAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List items;

    private int viewMode;

    public ProductAdapter(Context context, List list) {

        inflater = LayoutInflater.from(context);
        items = list;
        Resources r = context.getResources();

        // Both flags compare the same mode resource with two different constants. If both hold,
        // viewMode is 1 and Debug.invalidPrecondition is called. If neither holds, viewMode stays
        // 0 and getView leaves the row views as inflated.
        boolean viewMode0 = r.getInteger(R.integer.device_masking_view_mode) == r.getInteger(R.integer.view_mode_1);
        boolean viewMode1 = r.getInteger(R.integer.device_masking_view_mode) == r.getInteger(R.integer.view_mode_2);

        if (viewMode0) {
            this.viewMode = 1;
            if (viewMode1) {
                Debug.invalidPrecondition();
            }
        } else if (viewMode1) {
            this.viewMode = 2;

        } else {
            Debug.invalidPrecondition();
        }
    }

    private void onItemClick(ProductItem item, View view) {

        // Type 6 is what fromTypedArray gives TYPE_OB_PULL entries. When
        // FeatureAccessPriority.isGWellAbiSupported returns false, tapping such an item shows a
        // long toast instead of posting the selection event.
        if (!FeatureAccessPriority.isGWellAbiSupported() && item.getType() == 6) {

            Toast msg = ToastWithErrorLog.makeLoggedToast(inflater.getContext(), "Doesn't support ChowBell device.", "GWEll device not support", Toast.LENGTH_LONG);
            msg.show();
        } else {
            EventBus.getDefault().post(new PtProductSelectEvent(item));
        }
    }

    @Override
    public int getCount() {

        return items.size();
    }

    /**
     * getItem and getItemId do not expose the list; getView reads items directly.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.grid_product, parent, false);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_iconproduct);
            holder.label = (TextView) convertView.findViewById(R.id.tv_label_iconproduct);
            holder.badge = (ImageView) convertView.findViewById(R.id.iv_overlay);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProductItem item = (ProductItem) items.get(position);

        // Mode 1 shows the icon and label and hides the badge. Mode 2 hides both and shows the
        // badge with the same icon resource.
        switch (viewMode) {
            case 1:
                holder.icon.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                holder.badge.setVisibility(View.GONE);
                holder.icon.setImageResource(item.getIconResId());
                holder.label.setText(item.getName());
                break;

            case 2:
                holder.icon.setVisibility(View.GONE);
                holder.label.setVisibility(View.GONE);
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setImageResource(item.getIconResId());
                break;

            default:
                break;
        }

        // The listener is replaced on every bind, so a recycled view always reports the item it
        // currently shows.
        convertView.setOnClickListener(view -> {

            ProductAdapter.this.onItemClick(item, view);

        });

        return convertView;
    }

    public class ViewHolder {

        public ImageView icon = null;
        public TextView label = null;
        public ImageView badge = null;

        private ViewHolder() {}
    }

    public static class ProductItem {

        String name;
        int iconResId;
        int type;

        public ProductItem(String name, int iconResId, int type) {

            // A null name becomes an empty string, so getName never returns null.
            if (name == null) {
                this.name = "";
            } else {
                this.name = name;
            }

            this.iconResId = iconResId;
            this.type = type;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        /**
         * Each entry of ta is the id of another typed array that holds the type integer at index
         * 0, the icon resource at 1 and an optional name at 2. The result has one ProductItem per
         * entry, in the same order.
         */
        public static List fromTypedArray(Context context, TypedArray ta) {

            List result = new ArrayList();

            Resources resources = context.getResources();
            int TYPE_ILLEGAL = resources.getInteger(R.integer.type_illegal);
            int TYPE_MASKED = resources.getInteger(R.integer.type_masked);
            int TYPE_BUBBLE = resources.getInteger(R.integer.type_bubble);
            int TYPE_STARLIGHT = resources.getInteger(R.integer.type_starlight);
            int TYPE_ZEN_PRIVATE_LANDLINE = resources.getInteger(R.integer.type_zen_private_landline);
            int TYPE_ZEN_INTERNET_BRIDGE = resources.getInteger(R.integer.type_zen_internet_bridge);
            int TYPE_OB_PULL = resources.getInteger(R.integer.type_ob_pull);
            int TYPE_OUTLET = resources.getInteger(R.integer.type_outlet);
            int TYPE_ONTRACK = resources.getInteger(R.integer.type_ontrack);
            int TYPE_BLE_DYNAMIC = resources.getInteger(R.integer.type_ble_dynamic);
            int TYPE_MESHLYTE = resources.getInteger(R.integer.type_meshlyte);
            int TYPE_DOOR_MAN = resources.getInteger(R.integer.type_door_man);
            int TYPE_ELEPHANT = resources.getInteger(R.integer.type_elephant);

            for (int i = 0; i < ta.length(); ++i) {

                int id = ta.getResourceId(i, 0);
                TypedArray array = resources.obtainTypedArray(id);
                // A missing type reads as TYPE_ILLEGAL, and a missing icon reads as 0.
                int type = array.getInt(0, TYPE_ILLEGAL);
                int iconResId = array.getResourceId(1, 0);

                String name = "";
                // Entries with fewer than three values keep the empty name.
                if (array.length() >= 3) {
                    name = array.getString(2);
                }
                // Each inner array is recycled as soon as its values are read, once per entry.
                array.recycle();

                // Example: an entry whose type equals TYPE_OB_PULL gets viewType 6, the value
                // onItemClick tests. An unmatched type hits invalidPrecondition and, if that call
                // returns, is still added with viewType 0.
                int viewType = 0;
                if (type == TYPE_MASKED) {
                    viewType = 1;
                } else if (type == TYPE_BUBBLE) {
                    viewType = 2;
                } else if (type == TYPE_STARLIGHT) {
                    viewType = 3;
                } else if (type == TYPE_ZEN_PRIVATE_LANDLINE) {
                    viewType = 4;
                } else if (type == TYPE_ZEN_INTERNET_BRIDGE) {
                    viewType = 5;
                } else if (type == TYPE_OB_PULL) {
                    viewType = 6;
                } else if (type == TYPE_OUTLET) {
                    viewType = 7;
                } else if (type == TYPE_ONTRACK) {
                    viewType = 8;
                } else if (type == TYPE_BLE_DYNAMIC) {
                    viewType = 9;
                } else if (type == TYPE_MESHLYTE) {
                    viewType = 10;
                } else if (type == TYPE_DOOR_MAN) {
                    viewType = 11;
                } else if (type == TYPE_ELEPHANT) {
                    viewType = 12;
                } else { // Unknown device type.
                    Debug.invalidPrecondition();
                }

                ProductItem ip = new ProductItem(name, iconResId, viewType);
                result.add(ip);
            }

            return result;
        }
    }
}
