/*
 * Keeps base URLs for several server groups, each an integer key in pathsByType mapped to one of
 * the list fields, and shares them through a lazily created singleton. The constructor gives keys
 * 1 to 7 one default URL each. Key 0, the API gateway list, is only filled when getServicePaths
 * first runs. setApiPaths and setVasPaths replace a group later. Callers read a group with
 * getServicePaths(type).
 */
package com.cydara.http;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicePath {
    /**
     * Created by the first getInstance call; the constructor is public, so other instances with
     * their own lists can also exist.
     */
    public static ServicePath instance;
    /**
     * Values are the same list objects held in the fields below, so changing a field list in place
     * also changes what getServicePaths returns.
     */
    public Map<Integer,List> pathsByType = new HashMap<>();
    public List<String> apiPaths = new ArrayList<>();
    public List<String> portalPaths = new ArrayList<>();
    public List<String> assetPaths = new ArrayList<>();
    public List<String> reportPaths = new ArrayList<>();
    public List<String> updatePaths = new ArrayList<>();
    public List<String> secondaryUpdatePaths = new ArrayList<>();
    public List<String> ipServerPaths = new ArrayList<>();
    public List<String> vasPaths = new ArrayList<>();
    public static String defaultVasPath = "https://addon-service.example:10443/";
    public ServicePath() {
        portalPaths.add("http://portal.example/");
        pathsByType.put(1, portalPaths);
        assetPaths.add("http://assets.example/");
        pathsByType.put(2,assetPaths);
        reportPaths.add("http://reports.example/");
        pathsByType.put(3, reportPaths);
        updatePaths.add("http://updates.example/");
        pathsByType.put(4, updatePaths);
        secondaryUpdatePaths.add("http://updates.example/");
        pathsByType.put(5, secondaryUpdatePaths);
        vasPaths.add(defaultVasPath);
        pathsByType.put(6,vasPaths);
        ipServerPaths.add("http://203.0.113.10:8091/");
        pathsByType.put(7,ipServerPaths);
    }

    public static ServicePath getInstance() {
        if (instance == null)
            instance = new ServicePath();
        return instance;
    }

    /**
     * The API server list is filled on first use and stored under type 0.
     *
     * @param type key of the server group
     */
    public List getServicePaths(int type) {
        // Runs on every call whatever type is asked, so the first lookup of any group also seeds
        // key 0.
        if (apiPaths == null || apiPaths.size() == 0) {
            apiPaths.add("https://gateway1.example/");
            apiPaths.add("https://gateway2.example/");
            apiPaths.add("https://gateway3.example/");
            apiPaths.add("https://gateway4.example/");
            pathsByType.put(0, apiPaths);
        }
        // A key with no entry, such as 8, gives null.
        return this.pathsByType.get(type);
    }

    public void setApiPaths(List servicePath) {
        // Clearing empties the previous list object itself, which a caller may still hold from
        // getServicePaths(0); the new list is then stored as given, not copied.
        if (this.apiPaths != null && apiPaths.size() > 0)
            this.apiPaths.clear();
        this.apiPaths = servicePath;
        this.pathsByType.put(0, servicePath);
    }

    public void setVasPaths(List servicePath) {
        if (this.vasPaths != null && vasPaths.size() > 0)
            this.vasPaths.clear();
        // Copies into the existing vasPaths object, so key 6 keeps pointing at the same list.
        this.vasPaths.addAll(servicePath);
        this.pathsByType.put(6, vasPaths);
        // servicePath needs at least one element, as its first element is logged.
        Log.e("ServicePath","setVasSrvice = " + servicePath.get(0));
    }

}
