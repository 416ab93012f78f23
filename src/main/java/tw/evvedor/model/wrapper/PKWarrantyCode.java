/*
 * Static helpers that pass the app's warranty model table and the SharedPreferencesDatabase
 * singleton to the inherited warranty-code functions. Decoding, validation, model-name and
 * image-type lookups pass straight through. The two fix methods write a fixed code only when the
 * model is a key of the Aphcam SC model map; otherwise they do nothing.
 */
package tw.evvedor.model.wrapper;

import tw.evvedor.LanSearchInfo;
import tw.evvedor.model.PKLanSearchModelMap;
import tw.evvedor.model.PKWarrantyCodeModelMap;

public abstract class PKWarrantyCode extends tw.selvitro.model.PKWarrantyCode {
    public static boolean decodeCodeForModel(tw.selvitro.model.PKWarrantyCode code, String uid) {
        return decodeWarrantyCode(PKWarrantyCodeModelMap.getModels(), code, uid);
    }
    public static boolean isCodeValid(tw.selvitro.model.PKWarrantyCode code) {
        return isValidWarrantyCode(SharedPreferencesDatabase.getInstance(), code);
    }

    public static String getModelName(String uid) {
        return convertModel(PKWarrantyCodeModelMap.getModels(), uid);
    }
    public static int getImageTypeFromModel(String uid) {
        return convertImageType(PKWarrantyCodeModelMap.getModels(), uid);
    }

    /*
     * this function only for PKLanSearchModelMap.getAphcamScModels()
     */
    public static void fixWarrantyCodeForUid(String uid, String model) {
        // Any model outside the Aphcam SC map returns without touching stored data.
        if(!PKLanSearchModelMap.getAphcamScModels().containsKey(model)) {
            return;
        }
        setFixedWarrantyCode(SharedPreferencesDatabase.getInstance(), PKWarrantyCodeModelMap.getModels(), uid, model);
    }
    public static void fixWarrantyCodeFromInfo(LanSearchInfo lanSearchInfo) {
        // The model is taken from the LAN search device name, so an info whose name is not an
        // Aphcam SC key is ignored.
        String model = lanSearchInfo.getLanSearchDeviceName();
        if(!PKLanSearchModelMap.getAphcamScModels().containsKey(model)) {
            return;
        }
        setFixedWarrantyCode(SharedPreferencesDatabase.getInstance(), PKWarrantyCodeModelMap.getModels(), lanSearchInfo.getUid(), model);
    }

    /**
     * The constructor is protected and the class is abstract, so only subclasses construct it;
     * super receives null.
     */
    protected PKWarrantyCode() {
        super(null);
    }
}
