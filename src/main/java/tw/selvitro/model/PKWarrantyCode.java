package tw.selvitro.model;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

/**
 * The warranty record of one device UID. Its product type is a decimal string whose two-digit
 * upper-case hex form is a model code of the model table ("38" is model code "26"); it stays ""
 * until a warranty code is decoded or a fixed code is set. A warranty code begins with the model
 * code of the product it belongs to.
 */
public class PKWarrantyCode {

    /**
     * One row of the model table: model code (hex text), model name and image type.
     */
    public static class ModelMap {
        private final String mCode;
        private final String mName;
        private final int mType;

        public ModelMap(String code, String name, int type) {
            mCode = code;
            mName = name;
            mType = type;
        }
    }

    private String mUuid;
    private String mProductType = "";

    public PKWarrantyCode(String uuid) {
        mUuid = uuid;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getProductType() {
        return mProductType;
    }

    public void setProductType(String productType) {
        mProductType = productType;
    }

    @Nullable
    private static ModelMap findByCode(List<ModelMap> models, String modelCode) {
        for (ModelMap model : models) {
            if (model.mCode.equalsIgnoreCase(modelCode)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Reads the model code at the start of warrantyCode. The longest model code of the table that
     * begins the text wins; on a match the product type of code is set from it and true returned.
     */
    public static boolean decodeWarrantyCode(List<ModelMap> models, PKWarrantyCode code, String warrantyCode) {
        if (code == null || warrantyCode == null) {
            return false;
        }
        String text = warrantyCode.trim().toUpperCase(Locale.US);
        ModelMap found = null;
        for (ModelMap model : models) {
            if (text.startsWith(model.mCode.toUpperCase(Locale.US))
                    && (found == null || model.mCode.length() > found.mCode.length())) {
                found = model;
            }
        }
        if (found == null) {
            return false;
        }
        code.setProductType(String.valueOf(Integer.parseInt(found.mCode, 16)));
        return true;
    }

    /**
     * True for a code kept in the database whose product type has been set.
     */
    public static boolean isValidWarrantyCode(SharedPreferencesDatabase database, PKWarrantyCode code) {
        return code != null && code.getProductType() != null && !code.getProductType().isEmpty()
                && database.getWarrantyList().contains(code);
    }

    /**
     * The model name of a model code, or null when the table has none.
     */
    @Nullable
    public static String convertModel(List<ModelMap> models, String modelCode) {
        ModelMap model = findByCode(models, modelCode);
        return model == null ? null : model.mName;
    }

    /**
     * The image type of a model code, or 0 when the table has none.
     */
    public static int convertImageType(List<ModelMap> models, String modelCode) {
        ModelMap model = findByCode(models, modelCode);
        return model == null ? 0 : model.mType;
    }

    /**
     * Devices whose model is known by name get the product type of that model without a code.
     */
    public static void setFixedWarrantyCode(SharedPreferencesDatabase database, List<ModelMap> models, String uid, String modelName) {
        for (ModelMap model : models) {
            if (model.mName.equals(modelName)) {
                database.getWarranty(uid).setProductType(String.valueOf(Integer.parseInt(model.mCode, 16)));
                database.saveWarrantyList();
                return;
            }
        }
    }
}
