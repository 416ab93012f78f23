package tw.evvedor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.product.IProduct;
import tw.evvedor.events.PtParameterEvent;
import tw.evvedor.product.AutoProduct;

/**
 * Grid of a product's parameter rows: each row shows its name and a spinner of its options,
 * selected at the value read from the device function string. Normal rows (level 1) are shown,
 * and the advanced ones too while the device is in advanced mode. A changed value posts
 * PtParameterEvent(true); encodeValues gives the function string to write.
 */
public class ParameterAdapter extends BaseAdapter {

    /** Parameter type of the system learn row, which opens the product's learn dialog. */
    private static final int TYPE_SYSTEM_LEARN = 0x0A;

    private final Context context;
    private final IProduct product;
    private final String uuid;
    private final int[] values;
    private final List<Integer> rows = new ArrayList<>();

    /**
     * function is the device function string; with null there are no values and no rows.
     */
    public ParameterAdapter(Context context, IProduct product, String uuid, String function) {
        this.context = context;
        this.product = product;
        this.uuid = uuid;
        this.values = function == null ? null : product.decodeParameter(function);
        if (values == null) {
            return;
        }
        PKDevice device = PKApplication.getDevice(uuid);
        boolean advanced = device != null && device.isPendingCmd();
        for (int i = 0; i < product.getParameterSize() && i < values.length; i++) {
            int level = product.getFunctionLevel(i);
            if (level == 1 || (advanced && level > 1)) {
                rows.add(i);
            }
        }
    }

    /**
     * The function string of the shown values, starting with ",".
     */
    public String encodeValues() {
        return product.encodeParameter(values, context.getResources());
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rows.get(position);
    }

    /**
     * The option labels of a row: the product's own list for an AutoProduct, the option array
     * for an option row, and min to max by increment, times the multiple, for a seekbar row.
     */
    private List<String> getOptions(int index) {
        if (product instanceof AutoProduct) {
            return ((AutoProduct) product).getOptionList(index);
        }
        if (product.getOptionResource(index) != 0) {
            return Arrays.asList(context.getResources().getStringArray(product.getOptionResource(index)));
        }
        List<String> options = new ArrayList<>();
        String unit = product.getParameterUnit(index) != 0 ? context.getString(product.getParameterUnit(index)) : "";
        for (int v = product.getParameterMin(index); v <= product.getParameterMax(index); v += Math.max(product.getParameterIncrement(index), 1)) {
            options.add(String.format("%s%s", v * product.getParameterMultiple(index), unit));
        }
        return options;
    }

    /**
     * The spinner position of a value; a seekbar row counts from its min by its increment.
     */
    private int toPosition(int index, int value) {
        if (product instanceof AutoProduct || product.getOptionResource(index) != 0) {
            return value;
        }
        return (value - product.getParameterMin(index)) / Math.max(product.getParameterIncrement(index), 1);
    }

    private int toValue(int index, int position) {
        if (product instanceof AutoProduct || product.getOptionResource(index) != 0) {
            return position;
        }
        return product.getParameterMin(index) + position * Math.max(product.getParameterIncrement(index), 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.function_items, parent, false);
        final int index = rows.get(position);
        TextView name = view.findViewById(R.id.function_name);
        Spinner spinner = view.findViewById(R.id.function_value);
        int nameId = product.getFuncNameResource(index);
        name.setText(nameId > 0 ? context.getString(nameId) : "");

        if (product.getFunType(index) == TYPE_SYSTEM_LEARN) {
            spinner.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PKDevice device = PKApplication.getDevice(uuid);
                    if (device != null) {
                        product.showLearnDialog(context, device);
                    }
                }
            });
            return view;
        }
        view.setOnClickListener(null);
        spinner.setVisibility(View.VISIBLE);
        List<String> options = getOptions(index);
        spinner.setOnItemSelectedListener(null);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, options));
        int selected = toPosition(index, values[index]);
        if (selected >= 0 && selected < options.size()) {
            spinner.setSelection(selected, false);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int item, long id) {
                setValue(index, toValue(index, item));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return view;
    }

    /**
     * Keeps a changed value. Rows whose options the product swaps in for it (updateParameterList)
     * go back to their defaults.
     */
    void setValue(int index, int value) {
        if (values[index] == value) {
            return;
        }
        values[index] = value;
        Integer[] updated = product.updateParameterList(index, value);
        if (updated != null) {
            for (int position : updated) {
                values[position] = product.getOptionDefaultValue(position);
            }
            notifyDataSetChanged();
        }
        EventBus.getDefault().post(new PtParameterEvent(true));
    }
}
