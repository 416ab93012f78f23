/*
 * Binds a list of Bluetooth devices to rows that show an icon, a name, a model line, a signal
 * reading and a progress bar. A device counts as registered when the application's connection map
 * has an entry for its address whose UID maps to a device record not flagged for backend removal;
 * that choice picks the normal or disabled icon and the name colour. Names of the form "a-b-c" are
 * split into a model line and a code, and the code is looked up by reflection as a product class
 * under a fixed list of sub-packages to override the title and icon. Signal strength comes from a
 * map keyed by device name, and the row whose address matches selectedAddress shows a progress bar
 * instead of its signal.
 */
package tw.evvedor;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.product.IProduct;
import tw.evvedor.product.ProductFactory;
import tw.evvedor.product.accessories.ChowHub;
import tw.evvedor.product.garage.PkGarage;
import tw.evvedor.product.sliding.PkSliding;
import tw.evvedor.product.swing.PkSwing;
import tw.lanmeto.log.Debug;

public class BluetoothDevAdapter extends BaseAdapter
{
    /**
     * Order matters: resolveDeviceInfo stops at the first sub-package where the class loads and
     * instantiates.
     */
    public static final String[] productPackages = {
            "garage",
            "sliding",
            "swing",
            "ipcam",
            "tubemotor",
            "accessories"
    }; // sub-package names searched for product classes.

    /**
     * The caller's list is held by reference, so later changes to it show once the list view
     * redraws.
     */
    public List devices = null;
    public Context context = null;
    public LayoutInflater inflater = null;
    /**
     * Read from application resources when the adapter is built; used as the fallback title and to
     * replace the "APHCAM-" prefix.
     */
    public String defaultName = PKApplication.getInstance().getString(R.string.NONE);
    public String selectedAddress = null;
    /**
     * Overwritten by every getView call, so it reflects only the last row drawn.
     */
    public boolean selected = false;
    /**
     * Keyed by Bluetooth address with IConnection values, as isDeviceRegistered reads it.
     */
    public Map connections;
    /**
     * Type 10 makes every row use the other-Wi-Fi icons; the two-argument constructor sets 0.
     */
    public int deviceType = 0;
    /**
     * Keyed by device name with Integer values; getView casts them to Integer.
     */
    public Map rssiMap;
    public HashMap deviceInfoMap;
    
    public BluetoothDevAdapter(Context context, List devices, int deviceType)
    {
        super();
        this.devices = devices;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.connections = PKApplication.getConnectionMap();
        this.deviceType = deviceType;
        this.rssiMap = new HashMap<>();
        this.deviceInfoMap = new HashMap<>();
    }

    /**
     * Thresholds are checked from strongest down: -65 fails -50 and -59 but passes -69, giving the
     * 60 icon; anything below -79 gets the 20 icon.
     */
    public int getSignalIcon(int rssi) {
        if (rssi >= -50) {
            return R.drawable.ic_singal100;
        } else if (rssi >= -59) {
            return R.drawable.ic_singal80;
        } else if (rssi >= -69) {
            return R.drawable.ic_singal60;
        } else if (rssi >= -79) {
            return R.drawable.ic_singal40;
        } else {
            return R.drawable.ic_singal20;
        }
    }

    public WBTDeviceInfo resolveDeviceInfo(String deviceInfo, boolean isRegistered) {
        // The class name is ProductFactory's package, then the sub-package, then the code, e.g.
        // "<factory package>.garage.<code>"; the class needs an accessible no-argument
        // constructor.
        Class<?> productClass = null;
        String matchedPackage = "";
        IProduct productInstance = null;
        boolean productClassFound = false;

        // 尋找位於指定package中的機型 class definition.
        for (String name : productPackages) {
            try {
                matchedPackage = name;
                String productClassName = ProductFactory.class.getPackage().getName() + "." + matchedPackage + "." + deviceInfo;
                productClass = Class.forName(productClassName);
                productInstance = (IProduct) productClass.newInstance();
                productClassFound = true;
                break;
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                // nothing to do here (next time to search).
            }
        }

        WBTDeviceInfo wbtDeviceInfo = null;
        // A resolved product whose type and package match no branch gets an empty title and icon
        // 0, which getView treats as no override.
        if (productClassFound && productInstance != null) {
            wbtDeviceInfo = new WBTDeviceInfo();
            String title = "";
            int iconRes = 0;
            // ChowHUB
            if (productInstance instanceof ChowHub || matchedPackage.equals("accessories")) {
                iconRes = isRegistered ? R.drawable.ic_devices_otherwifi : R.drawable.ic_devices_other_disable;
                title = "ChowHUB BT";
            // 靜音車庫
            } else if (productInstance instanceof PkGarage || matchedPackage.equals("garage")) {
                title = context.getString(R.string.model_fullname_fh310);
                iconRes = isRegistered ? R.drawable.ic_devices_garage : R.drawable.ic_devices_garage_disable;
            // 側拉門
            } else if (productInstance instanceof PkSliding || matchedPackage.equals("sliding")) {
                title = context.getString(R.string.model_fullname_fh300);
                iconRes = isRegistered ? R.drawable.ic_devices_sliding : R.drawable.ic_devices_sliding_disable;
            // 平開門
            } else if (productInstance instanceof PkSwing || matchedPackage.equals("swing")) {
                title = context.getString(R.string.model_fullname_fh930);
                iconRes = isRegistered ? R.drawable.ic_devices_swing : R.drawable.ic_devices_swing_disable;
            } else {
                Debug.logVerbose("無法證實藍芽設備");
            }
            wbtDeviceInfo.setTitle(title);
            wbtDeviceInfo.setIconRes(iconRes);
        }
        return wbtDeviceInfo;
    }

    /**
     * Needs both a connection for the address and a device record for that connection's UID that
     * is not marked for backend removal.
     */
    public boolean isDeviceRegistered(String address) {
        if (this.connections.get(address) != null) {
            BasicDevice device = PKApplication.getDevice(((IConnection) this.connections.get(address)).getUID());
            return device != null && !device.isNeedSyncBackendRemoveDeviceBit();
        } else {
            return false;
        }
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelectedAddress(String address) {
        this.selectedAddress = address;
    }

    public void setDefaultName(String name) {
        this.defaultName = name;
    }

    /**
     * Replaces the map reference only; rows change on the next redraw.
     */
    public void setRssiMap(Map rssiMap) {
        if (this.rssiMap == null) {
            this.rssiMap = new HashMap<>();
        }
        this.rssiMap = rssiMap;
    }

    @Override
    public int getCount()
    {
        return this.devices.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return this.devices.get(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        boolean findSelected = false;
        ViewHolder holder = null;
        
        // Reuses the row's ViewHolder from its tag so views are looked up only when a row is first
        // inflated.
        if (convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.item_device_type, parent, false);
            holder = new ViewHolder();
            
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.modelText = (TextView) convertView.findViewById(R.id.model_text);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.signalIcon = (ImageView) convertView.findViewById(R.id.signal_icon);
            holder.rssiText = (TextView) convertView.findViewById(R.id.rssi_text);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // for empty view
        if (this.devices.size() == 0)
        {
            return convertView;
        }
        
        BluetoothDevice device = (BluetoothDevice) this.devices.get(position);

        // 根據裝置類型和註冊狀態設定圖標
        if (isDeviceRegistered(device.getAddress())) {
            if (this.deviceType == 10) {
                holder.icon.setImageResource(R.drawable.ic_devices_otherwifi);
            } else {
                if (device.getName() != null && device.getName().contains("WBT01")) {
                    holder.icon.setImageResource(R.drawable.ic_devices_otherwifi);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_devices_vps001);
                }
            }
            holder.nameText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDarkDark));
        } else {
            if (this.deviceType == 10) {
                holder.icon.setImageResource(R.drawable.ic_devices_other_disable);
            } else {
                if (device.getName() != null && device.getName().contains("WBT01")) {
                    holder.icon.setImageResource(R.drawable.ic_devices_other_disable);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_devices_vps001_disable);
                }
            }
            holder.nameText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        // 設定預設名稱為主要標題
        holder.nameText.setText(this.defaultName);
        // 解析設備名稱 (以 "-" 分隔; 前兩段為型號)
        String[] nameDataArr = device.getName() != null ? device.getName().split("-") : null;
        // 如果存在解析出的內容, 依照格式設定標題
        if (nameDataArr != null && nameDataArr.length == 3) {
            holder.modelText.setText(nameDataArr[0] + "-" + nameDataArr[1]); // 設定型號
            String ikCodeStr = nameDataArr[2];
            // Codes are cut to 7 characters: "XYZ12345" becomes "XYZ1234", a 7-character code is
            // kept and a shorter one becomes "".
            ikCodeStr = ikCodeStr.length() > 7
                        ? ikCodeStr.substring(0,7)
                        : ikCodeStr.length() == 7
                          ? ikCodeStr
                          : "";
            WBTDeviceInfo wbtDeviceInfo = resolveDeviceInfo(ikCodeStr, isDeviceRegistered(device.getAddress()));
            // The resolved title and icon override the defaults only when the title is non-empty
            // and the icon is not 0.
            if (wbtDeviceInfo != null && wbtDeviceInfo.getTitle() != null && !wbtDeviceInfo.getTitle().isEmpty()) {
                holder.nameText.setText(wbtDeviceInfo.getTitle());
            }
            if (wbtDeviceInfo != null && wbtDeviceInfo.getIconRes() != 0) {
                holder.icon.setImageResource(wbtDeviceInfo.getIconRes());
            }
        } else if (device.getName() != null) {
            // Every "APHCAM-" in the name is replaced, so with default name "X" the name
            // "APHCAM-0001" shows as "X-0001".
            holder.modelText.setText(device.getName().replace("APHCAM-", this.defaultName + "-"));
        }

        // The reading is shown as raw text and mapped to an icon through getSignalIcon; without an
        // entry these views are not updated.
        if (this.rssiMap != null && this.rssiMap.get(device.getName()) != null) {
            holder.rssiText.setText("" + this.rssiMap.get(device.getName()));
            int rssi = (Integer) this.rssiMap.get(device.getName());
            holder.signalIcon.setImageDrawable(ContextCompat.getDrawable(context, getSignalIcon(rssi)));
        }

        if (this.selectedAddress != null)
        {
            if (this.selectedAddress.equals(device.getAddress()))
            {
                findSelected = true;
            }
        }
        
        // The selected row shows a progress bar in place of the signal icon and RSSI text.
        holder.progressBar.setVisibility(findSelected ? View.VISIBLE : View.GONE);
        holder.signalIcon.setVisibility(findSelected ? View.GONE : View.VISIBLE);
        holder.rssiText.setVisibility(findSelected ? View.GONE : View.VISIBLE);
        this.selected = findSelected;
        return convertView;
    }

    public BluetoothDevAdapter(Context context, List devices)
    {
        super();
        this.devices = devices;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.connections = PKApplication.getConnectionMap();
        this.deviceType = 0;
        this.rssiMap = new HashMap<>();
        this.deviceInfoMap = new HashMap<>();
    }

    @Override
    public long getItemId(int position)
    {
        // Row position doubles as the id, so ids follow list order rather than device identity.
        return position;
    }

    /**
     * Holds the row's views, stored as the row's tag on first inflation.
     */
    public class ViewHolder {
        public ImageView icon = null;
        public TextView nameText = null;
        public TextView modelText = null;
        public ProgressBar progressBar = null;
        public ImageView signalIcon = null;
        public TextView rssiText = null;
    }

    /**
     * Result of resolveDeviceInfo; an empty title or an icon of 0 leaves the row's defaults in
     * place.
     */
    public class WBTDeviceInfo {
        public String title;
        public int iconRes;

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }
}
