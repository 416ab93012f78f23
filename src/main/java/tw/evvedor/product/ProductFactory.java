/*
 * Builds product model objects by reflection from a model name, either given directly or taken
 * from a backend device record whose product type maps to a known warranty model. The name is
 * tried as a class in each product-type subpackage in turn. The first class that instantiates is
 * initialized with a fresh PKProductInfo, which supplies the preferences database and the config
 * and learn parameter tables.
 */
package tw.evvedor.product;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.backend.ResponseDeviceList;
import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PKWarrantyCode;
import tw.lanmeto.log.Debug;

public abstract class ProductFactory {

    /**
     * Search order for subpackages: a model name present in two of them resolves to the earlier
     * one.
     */
    private static final String[] mTypes = {
            "garage", "sliding", "swing", "ipcam", "tubemotor", "accessories"
    };

    @Nullable
    public static IProduct createPkProduct(@Nullable ResponseDeviceList.Device device) {

        if (device == null || device.getProductType() == null) {
            return null;
        }
        else {

            int category = 0;
            try {
                // The product type must be decimal text. For example, "10" becomes 10, which is
                // formatted as "0A" below. Non-numeric text is logged and yields null.
                category = Integer.parseInt(device.getProductType());
            } catch (NumberFormatException e) {
                Debug.logError(e.toString());
                return null;
            }
            // The model name looked up here only decides whether to continue; the instance itself
            // is built from device.getProduct().
            String model = PKWarrantyCode.getModelName(String.format("%02X", category));
            if (model == null) {
                return null;
            } else {

                String modelName = device.getProduct();
                return ProductFactory.createPkProduct(modelName);
            }
        }
    }

    public static IProduct createPkProduct(String modelName){

        if(modelName == null || modelName.isEmpty())
            return null;

        // Subpackages are tried in mTypes order and the first class found wins, e.g.
        // tw.evvedor.product.garage.<modelName>.
        for(String type : mTypes) {

            String name = ProductFactory.class.getPackage().getName() + "." + type + "." + modelName;
            try {

                // Each miss prints a stack trace and moves on to the next subpackage. newInstance
                // needs an accessible no-argument constructor.
                Class<?> modelClass = Class.forName(name);
                IProduct model = (IProduct) modelClass.newInstance();
                model.init(new PKProductInfo());
                return model;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static class PKProductInfo implements PkProduct.PKProductInfo {

        /**
         * These description ids are keys in PkParameter's icon table, so each entry gets its own
         * icon. The getters below return these arrays themselves, not copies.
         */
        protected PkParameter[] mSystemConfig = new PkParameter[]{

                new PkParameter(2131886310, 2130903173, 0x0C, 0x06,  0, 0, 0),
                new PkParameter(2131887648, 2130903173, 0x0D, 0x06,  0, 0, 0),
                new PkParameter(2131887647, 2130903173, 0x0E, 0x06,  0, 0, 0)
        };

        protected PkParameter[] mSystemLearn = new PkParameter[]{

                new PkParameter(2131886777, 2130903173, 0x0A, 0x06,  0, 0, 0)
        };

        @Override
        @NonNull
        public SharedPreferencesDatabase getPreferencesDatabase() {

            return tw.evvedor.model.wrapper.SharedPreferencesDatabase.getInstance();
        }
        @Override
        @Nullable
        public PkParameter[] getSystemConfig() {

            return mSystemConfig;
        }
        @Override
        @Nullable
        public PkParameter[] getSystemLearn() {

            return mSystemLearn;
        }
    }

}
