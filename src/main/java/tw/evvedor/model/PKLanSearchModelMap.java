/*
 * Builds static lookup tables of device model names, where each key and its value are the same
 * string, and caches each table in a static field on first use. Combined getters merge smaller
 * groups with putAll: getAllModels merges the OURANOS plus TCB group with the APHCAM plus SC
 * group, and each of those is built from two single-family getters. The first call to a combined
 * getter therefore fills the family caches as well. Every caller shares the cached maps, so a
 * change to a returned map is seen by later callers. There is no synchronization.
 */
package tw.evvedor.model;

import java.util.HashMap;
import java.util.Map;

public class PKLanSearchModelMap {


    /**
     * Union of getOuranosTcbModels and getAphcamScModels; tuyaModels is not part of it.
     */
    public static Map allModels = null;

    public static Map ourTcbModels = null;


    public static Map aphcamScModels = null;

    public static Map ouranosModels = null;

    public static Map aphcamModels = null;

    public static Map scModels = null;

    public static Map tcbModels = null;

    public static Map tuyaModels = null;

    public static Map getAllModels(){
        // Once built, this map is returned as is; putAll copied the entries, so later changes to
        // the family maps do not reach it.
        if(allModels != null) {
            return allModels;
        }

        allModels = new HashMap();
        allModels.putAll(getOuranosTcbModels());
        allModels.putAll(getAphcamScModels());
        return allModels;
    }


    public static Map getAphcamScModels(){
        if(aphcamScModels != null) {
            return aphcamScModels;
        }

        aphcamScModels = new HashMap();
        aphcamScModels.putAll(getAphcamModels());
        aphcamScModels.putAll(getScModels());
        return aphcamScModels;
    }

    public static Map getOuranosTcbModels(){
        if(ourTcbModels != null) {
            return ourTcbModels;
        }
        ourTcbModels = new HashMap();
        ourTcbModels.putAll(getOuranosModels());
        ourTcbModels.putAll(getTcbModels());
        return ourTcbModels;
    }

    public static Map getAphcamModels(){
        if(aphcamModels != null) {
            return aphcamModels;
        }
        aphcamModels = new HashMap();
        aphcamModels.put("APHCAM",            "APHCAM");
        return aphcamModels;
    }

    public static Map getTcbModels(){
        // This cache is also rebuilt when TCB1 or TCB2 is missing. For example, if a caller
        // removed TCB1 from the returned map, the next call builds a fresh map with both keys, but
        // ourTcbModels keeps the entries it copied earlier.
        if(tcbModels != null && tcbModels.get("TCB1") != null && tcbModels.get("TCB2") != null) {
            return tcbModels;
        }
        tcbModels = new HashMap();
        tcbModels.put("TCB1",            "TCB1");
        tcbModels.put("TCB2",            "TCB2");
        return tcbModels;
    }

    public static Map getOuranosModels(){
        if(ouranosModels != null) {
            return ouranosModels;
        }
        ouranosModels = new HashMap();
        ouranosModels.put("OURANOS",            "OURANOS");
        return ouranosModels;
    }

    public static Map getScModels(){
        if(scModels != null) {
            return scModels;
        }

        scModels = new HashMap();
        scModels.put("SC1",            "SC1");
        scModels.put("SC3",            "SC3");
        scModels.put("HC1",            "HC1");
        return scModels;
    }

    /**
     * No combined getter merges this map, so it is reached only through this getter.
     */
    public static Map getTuyaModels(){
        if(tuyaModels != null) {
            return tuyaModels;
        }
        tuyaModels = new HashMap();
        tuyaModels.put("TUYA",            "TUYA");
        tuyaModels.put("DOME1",            "DOME1");
        tuyaModels.put("DOME2",            "DOME2");
        tuyaModels.put("BULLET1",            "BULLET1");
        return tuyaModels;
    }
}
