/*
 * Singleton that reads and writes app-private SharedPreferences in two stores: "gwell_http" for
 * strings and booleans, and "gwell_http_mode" for mode strings. Every call opens the store from
 * the Context it is given, so no Context is kept between calls. Missing keys read back as an empty
 * string or false.
 */
package com.cydara.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefreUtils {

    /**
     * Returns the instance held in the nested holder, which is created when that holder class is
     * first initialised.
     */
    public static SharedPrefreUtils getInstance(){
        return SharedPrefreHolder.getInstance();
    }

    public static class SharedPrefreHolder{
        public static final SharedPrefreUtils instance = new SharedPrefreUtils();

        public static SharedPrefreUtils getInstance() {
            return instance;
        }
    }

    public String getStringPref(Context context, String key) {
        SharedPreferences sharePref = context.getSharedPreferences("gwell_http", Context.MODE_PRIVATE);
        // A missing key yields an empty string, so a stored empty value and an absent key look the
        // same to callers.
        return sharePref.getString(key,"");
    }

    public boolean getBooleanPref(Context ctx, String key) {
        final SharedPreferences sharePref = ctx.getSharedPreferences("gwell_http", Context.MODE_PRIVATE);
        return sharePref.getBoolean(key, false);
    }

    public String getModeString(Context ctx, String key) {
        // Reads the separate mode store, so keys here never clash with those written by
        // putStringPref.
        SharedPreferences sharePref = ctx.getSharedPreferences("gwell_http_mode", Context.MODE_PRIVATE);
        return sharePref.getString(key,"");
    }


    public void putBooleanPref(Context context,String key, boolean value) {
        final SharedPreferences sharePref = context.getSharedPreferences("gwell_http", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = sharePref.edit();
        ed.putBoolean(key, value);
        // apply() writes to disk in the background; later reads through this class see the new
        // value at once.
        ed.apply();
    }


    public void putModeString(Context context, String key ,String value){
        final SharedPreferences sharedPreferences = context.getSharedPreferences("gwell_http_mode", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString(key,value);
        ed.apply();
    }


    public void putStringPref(Context context, String key, String value){
        final SharedPreferences sharePref = context.getSharedPreferences("gwell_http", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = sharePref.edit();
        ed.putString(key,value);
        ed.apply();
    }
}
