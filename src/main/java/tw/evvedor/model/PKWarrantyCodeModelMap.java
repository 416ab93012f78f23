/*
 * Supplies the list of PKWarrantyCode.ModelMap entries, each pairing a model code string with a
 * display name and a numeric type. getModels builds the list once into the static models field,
 * with a fixed table of codes first and then the entries that loadModelsFromResources reads from
 * an Android typed-array resource. loadModelsFromResources maps each entry's authorization integer
 * onto the same type scale the fixed table uses, and skips entries it cannot map. PKApplication
 * must already be initialized, because the loader gets Resources from PKApplication.getInstance().
 */
package tw.evvedor.model;

import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;

import tw.selvitro.model.PKWarrantyCode;
import tw.evvedor.PKApplication;
import tw.lanmeto.log.Debug;

public class PKWarrantyCodeModelMap {

    /**
     * Null until the first getModels call, then the same list instance is returned to every
     * caller, so a change made by one caller is seen by all.
     */
    public static ArrayList models = null;

    public static ArrayList loadModelsFromResources() {
        // Fails if PKApplication has no instance yet; getModels reaches this call only on its
        // first run.
        Resources res = PKApplication.getInstance().getResources();
        // Authorization values defined as integer resources
        int typeUnknown = res.getInteger(2131427368);
        int typeSwingGate = res.getInteger(2131427365);
        int typeSmartHome = res.getInteger(2131427361);
        int typeSlidingGate = res.getInteger(2131427364);
        int typeGarage = res.getInteger(2131427358);
        int typeTuya = res.getInteger(2131427362);
        int typeRoboSlidingDoor = res.getInteger(2131427363);
        // Shared across loop iterations, but every entry that reaches the list has had this value
        // set in the same pass, because unmapped entries continue before the add.
        int type = 0;

        // The outer array holds one resource reference per model, and each referenced inner array
        // gives the code at index 0, the name at index 1 and the authorization integer at index 2.
        TypedArray entries = res.obtainTypedArray(2130903043);
        ArrayList array = new ArrayList();
        int i;
        for(i = 0; i < entries.length(); i++) {
            int matchResId = entries.getResourceId(i, 0);
            // A zero id is getResourceId's default for an entry that is not a resource reference;
            // such an entry is reported and produces no model.
            if (matchResId != 0) {
                TypedArray match = res.obtainTypedArray(matchResId);
                String modelCode = match.getString(0);
                String modelName = match.getString(1);
                // A missing authorization value falls back to typeUnknown; unless that value
                // equals one of the checked ones, the entry reaches the final else and is skipped.
                int modelAuth = match.getInt(2, typeUnknown);
                // Map the resource authorization value to a warranty type
                if(modelAuth == typeSwingGate) {
                    type = 1;
                } else if(modelAuth == typeSmartHome) {
                    type = 3;
                } else if(modelAuth == typeSlidingGate) {
                    type = 2;
                } else if(modelAuth == typeGarage) {
                    type = 3;
                } else if(modelAuth == typeTuya) {
                    type = 5;
                } else if(modelAuth == typeRoboSlidingDoor) {
                    type = 7;
                } else {
                    // The unmatched entry is reported and left out of the returned list.
                    Debug.invalidPrecondition();
                    continue;
                }
                array.add(new PKWarrantyCode.ModelMap(modelCode, modelName, type));
                match.recycle();
            } else {
                Debug.invalidPrecondition();
            }
        }
        // The returned list holds only ModelMap objects, so no typed array outlives this method.
        entries.recycle();
        return array;
    }

    public static ArrayList getModels() {
        if(models != null) {
            return models;
        }

        // The fixed codes ascend from 26 through D7, then from EF to FC, ending with 401. The type
        // column uses the scale the resource mapping produces, for example SWING is 1, SLIDING 2
        // and GARAGE 3, and it also uses 4, 6, 8 and 10, which loadModelsFromResources never
        // yields.
        models = new ArrayList();
        models.add( new PKWarrantyCode.ModelMap("26", "PWA310",    1));
        models.add( new PKWarrantyCode.ModelMap("65", "Mastiff400LLS",1));
        models.add( new PKWarrantyCode.ModelMap("66", "Mastiff400L",1));
        models.add( new PKWarrantyCode.ModelMap("67", "Mastiff400LS",1));
        models.add( new PKWarrantyCode.ModelMap("68", "Mastiff400",1));
        models.add( new PKWarrantyCode.ModelMap("69", "Mastiff300",1));
        models.add( new PKWarrantyCode.ModelMap("6A", "Mastiff300M",1));
        models.add( new PKWarrantyCode.ModelMap("6B", "TR200",     1));
        models.add( new PKWarrantyCode.ModelMap("6C", "Terrier200", 1));
        models.add( new PKWarrantyCode.ModelMap("6D", "Terrier150", 1));
        models.add( new PKWarrantyCode.ModelMap("6E", "Atika300",   1));
        models.add( new PKWarrantyCode.ModelMap("6F", "Atika200",   1));
        models.add( new PKWarrantyCode.ModelMap("70", "Boxer800",   2));
        models.add( new PKWarrantyCode.ModelMap("71", "Boxer500",   2));
        models.add( new PKWarrantyCode.ModelMap("72", "Boxer400",   2));
        models.add( new PKWarrantyCode.ModelMap("73", "Boxer300",   2));
        models.add( new PKWarrantyCode.ModelMap("74", "Papillon250", 1));
        models.add( new PKWarrantyCode.ModelMap("75", "Cobble120",  3));
        models.add( new PKWarrantyCode.ModelMap("76", "Cobble100",  3));
        models.add( new PKWarrantyCode.ModelMap("77", "Cobble80",   3));
        models.add( new PKWarrantyCode.ModelMap("78", "Cobble60",   3));
        models.add( new PKWarrantyCode.ModelMap("79", "Husky1000",  2));
        models.add( new PKWarrantyCode.ModelMap("7A", "Husky700",   2));
        models.add( new PKWarrantyCode.ModelMap("7B", "Husky500",   2));
        models.add( new PKWarrantyCode.ModelMap("7C", "Husky1200",  2));
        models.add( new PKWarrantyCode.ModelMap("7D", "Marble",     3));
        models.add( new PKWarrantyCode.ModelMap("7E", "APHCAM",     3));
        models.add( new PKWarrantyCode.ModelMap("7F", "WL",         7));
        models.add( new PKWarrantyCode.ModelMap("80", "Husky1500",  2));
        models.add( new PKWarrantyCode.ModelMap("83", "Armstrong",  1));
        models.add( new PKWarrantyCode.ModelMap("84", "PW340",      1));
        models.add( new PKWarrantyCode.ModelMap("85", "PWA340",     1));
        models.add( new PKWarrantyCode.ModelMap("86", "PU350",      1));
        models.add( new PKWarrantyCode.ModelMap("87", "PA260",      1));
        models.add( new PKWarrantyCode.ModelMap("88", "Boxer3000",  2));
        models.add( new PKWarrantyCode.ModelMap("89", "MAX",        4));
        models.add( new PKWarrantyCode.ModelMap("8A", "CB4",        4));
        models.add( new PKWarrantyCode.ModelMap("8B", "BASALT",     3));
        models.add( new PKWarrantyCode.ModelMap("8C", "JASPER",     3));
        models.add( new PKWarrantyCode.ModelMap("8D", "BEAGLE",     1));

        // Some names appear under two codes: TuyaBell at BA and BB, TCB1 at C2 and C3, and
        // KaiTron-BO-01 at F6 and F7. A name can therefore map to more than one code.
        models.add( new PKWarrantyCode.ModelMap("BA", "TuyaBell",   5));
        models.add( new PKWarrantyCode.ModelMap("BB", "TuyaBell",   5));
        models.add( new PKWarrantyCode.ModelMap("BC", "DOME2",      5));
        models.add( new PKWarrantyCode.ModelMap("BD", "DOME1",      5));
        models.add( new PKWarrantyCode.ModelMap("BE", "BULLET1",    5));
        models.add( new PKWarrantyCode.ModelMap("BF", "PF4",        7));
        models.add( new PKWarrantyCode.ModelMap("C0", "CL1",        7));
        models.add( new PKWarrantyCode.ModelMap("C1", "CH2",        6));
        models.add( new PKWarrantyCode.ModelMap("C2", "TCB1",       8));
        models.add( new PKWarrantyCode.ModelMap("C3", "TCB1",       8));
        models.add( new PKWarrantyCode.ModelMap("C4", "GARAGE",     3));
        models.add( new PKWarrantyCode.ModelMap("C5", "SLIDING",    2));
        models.add( new PKWarrantyCode.ModelMap("C6", "SWING",      1));
        models.add( new PKWarrantyCode.ModelMap("C7", "SC3",        5));
        models.add( new PKWarrantyCode.ModelMap("C8", "Chow Hub",   6));
        models.add( new PKWarrantyCode.ModelMap("C9", "A1",         1));
        models.add( new PKWarrantyCode.ModelMap("CA", "A2",         1));
        models.add( new PKWarrantyCode.ModelMap("CB", "A3",         2));
        models.add( new PKWarrantyCode.ModelMap("CC", "A4",         1));
        models.add( new PKWarrantyCode.ModelMap("CD", "A5",         1));
        models.add( new PKWarrantyCode.ModelMap("CE", "A6",         2));
        models.add( new PKWarrantyCode.ModelMap("CF", "A7",         1));
        models.add( new PKWarrantyCode.ModelMap("D0", "A7N",        1));
        models.add( new PKWarrantyCode.ModelMap("D1", "A8",         1));
        models.add( new PKWarrantyCode.ModelMap("D2", "E1",         1));
        models.add( new PKWarrantyCode.ModelMap("D3", "E2",         1));
        models.add( new PKWarrantyCode.ModelMap("D4", "E3",         2));
        models.add( new PKWarrantyCode.ModelMap("D5", "E4",         3));
        models.add( new PKWarrantyCode.ModelMap("D6", "E5",         1));
        models.add( new PKWarrantyCode.ModelMap("D7", "E6",         3));

        // Type 6 here matches the CH2 and Chow Hub entries above, and type 10 appears only in this
        // KaiTron block.
        models.add( new PKWarrantyCode.ModelMap("EF", "Kaitron-BT",     6));
        models.add( new PKWarrantyCode.ModelMap("F0", "PWD1500",     3));
        models.add( new PKWarrantyCode.ModelMap("F1", "PWD500",     3));
        models.add( new PKWarrantyCode.ModelMap("F2", "PWD400",     3));
        models.add( new PKWarrantyCode.ModelMap("F3", "KaiTron-CH2",     6));
        models.add( new PKWarrantyCode.ModelMap("F4", "KaiTron-DoorBell",     10));
        models.add( new PKWarrantyCode.ModelMap("F5", "KaiTron-DI-01",     10));
        models.add( new PKWarrantyCode.ModelMap("F6", "KaiTron-BO-01",     10));
        models.add( new PKWarrantyCode.ModelMap("F7", "KaiTron-BO-01",     10));

        models.add( new PKWarrantyCode.ModelMap("FB", "HC1",        5));
        models.add( new PKWarrantyCode.ModelMap("FC", "SC1",        5));

        // The only three-character code, with type 4 as used by MAX and CB4.
        models.add( new PKWarrantyCode.ModelMap("401", "TubeMotor",   4));

        // Resource entries are appended after the fixed table, so a front-to-back scan meets a
        // fixed entry before any resource entry with the same code. They join the cache only on
        // this first build.
        ArrayList array = loadModelsFromResources();
        models.addAll(array);

        return models;
    }

}
