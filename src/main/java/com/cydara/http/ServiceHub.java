/*
 * Chooses a request base path from the list that ServicePath returns for the mark, skipping paths
 * already recorded as tried. selectBasePath reloads the candidates on every call, then delegates
 * to chooseByLanguage when getType is 0 or to chooseByServiceCount when it is 1.
 * markCurrentAsRuned records the current path as tried so later selections avoid it, and
 * resetPaths forgets every tried path.
 */
package com.cydara.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ServiceHub {

    /**
     * Paths already tried. The list survives across selectBasePath calls until a reset and is the
     * only memory of earlier choices.
     */
    public List runedPaths = new ArrayList();
    /**
     * Candidates reloaded by every selectBasePath call; the choose methods remove entries from it.
     */
    public List httpPaths = new ArrayList();
    public String CurrenBasePath;
    public Random random = new Random();
    public int mark;
    public String language;
    public int serviceCount;
    /**
     * Lets chooseAlternatePath alternate between the first two tried paths once no fresh path
     * remains.
     */
    public boolean isChooseOne = false;
    public int getType;

    public ServiceHub(int mark, String language, int getType, int serviceCount) {
        this.mark = mark;
        this.language = language;
        this.getType = getType;
        this.serviceCount = serviceCount;
    }

    /**
     * getType and serviceCount stay 0, so selectBasePath uses chooseByLanguage.
     */
    public ServiceHub(int mark, String language) {
        this.mark = mark;
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public int getMark() {
        return mark;
    }

    public String selectBasePath(){
        httpPaths.clear();
        // Any getType other than 0 or 1 leaves httpPaths empty and returns the previous
        // CurrenBasePath.
        if(getType == 0){
            List<String> urls = ServicePath.getInstance().getServicePaths(mark);
            httpPaths.addAll(urls);
            CurrenBasePath = chooseByLanguage();
        } else if (getType == 1) {
            List<String> urls = ServicePath.getInstance().getServicePaths(mark);
            httpPaths.addAll(urls);
            CurrenBasePath = chooseByServiceCount();
        }
        return CurrenBasePath;
    }

    // Picks a base path according to the low bits of serviceCount
    public final String chooseByServiceCount(){
        // The low four bits keep paths by position: bit 3 keeps index 0, bit 2 index 1, bit 1
        // index 2 and bit 0 index 3. For example, 5 (binary 0101) keeps indexes 1 and 3. The cases
        // assume four candidates; a shorter list throws inside the try and yields null, and so
        // does a low byte of 0 or above 15.
        if(httpPaths.size() == 0 && runedPaths.size() == 0){
            return null;
        }
        // Four tried entries, duplicates included, end a round: state is cleared and null is
        // returned.
        if(runedPaths.size() == 4){
            runedPaths.clear();
            CurrenBasePath = "";
            isChooseOne = false;
            return null;
        }
        try{
            switch (serviceCount & 0xff){
                // Single-bit values return their path without checking runedPaths.
                case 1:{
                   return (String) httpPaths.get(3);
                }
                case 2:{
                    return (String) httpPaths.get(2);
                }
                case 3:{
                    // The second index counts after the first removal, so removing index 0 twice
                    // drops original indexes 0 and 1, keeping 2 and 3.
                    return chooseAlternatePath(0,0);
                }
                case 4:{
                    return (String) httpPaths.get(1);
                }
                case 5:{
                    return chooseAlternatePath(0,1);
                }
                case 6:{
                    return chooseAlternatePath(0,2);
                }
                case 7:{
                    return chooseHttpPath(0);
                }
                case 8:{
                    return (String) httpPaths.get(0);
                }
                case 9:{
                    return chooseAlternatePath(1,1);
                }
                case 10:{
                    return chooseAlternatePath(1,2);
                }
                case 11:{
                    return chooseHttpPath(1);
                }
                case 12:{
                    return chooseAlternatePath(2,2);
                }
                case 13:{
                    return chooseHttpPath(2);

                }
                case 14:{
                    return chooseHttpPath(3);
                }
                case 15:{
                    // All bits set: picks any untried path at random. If none is left, nextInt(0)
                    // throws and the catch returns null.
                    httpPaths.removeAll(runedPaths);
                    return (String) httpPaths.get(random.nextInt(httpPaths.size()));
                }
            }
        }catch (Exception e){
            return null;
        }

        return null;
    }

    public final String chooseHttpPath(int index){
        // Drops the excluded index, then the tried paths. If nothing remains it reuses a random
        // tried path, and with nothing tried nextInt(0) throws.
        httpPaths.remove(index);
        httpPaths.removeAll(runedPaths);
        if(httpPaths.size() == 0){
            return (String) runedPaths.get(random.nextInt(runedPaths.size()));
        }else{
            return (String) httpPaths.get(random.nextInt(httpPaths.size()));
        }
    }

    public final String chooseAlternatePath(int index1, int index2){
        httpPaths.remove(index1);
        httpPaths.remove(index2);
        httpPaths.removeAll(runedPaths);
        // With no fresh path left, the first call returns tried path 0 and sets isChooseOne; the
        // next call returns tried path 1 if one exists, otherwise path 0.
        if(httpPaths.size() == 0){
            if(isChooseOne){
                isChooseOne = false;
                if(runedPaths.size() < 2){
                    return (String) runedPaths.get(0);
                }else{
                    return  (String) runedPaths.get(1);
                }
            }else{
                isChooseOne = true;
                return (String) runedPaths.get(0);
            }
        }else{
            return (String) httpPaths.get(random.nextInt(httpPaths.size()));
        }
    }

    public final String chooseByLanguage() {
        httpPaths.removeAll(runedPaths);
        // Once every candidate has been tried, the tried list is cleared so the next call starts
        // over from the full list; this call returns null.
        if (httpPaths.size() == 0) {
            runedPaths.clear();
            CurrenBasePath = "";
            return null;
        }
        // language must be non-null. With four untried paths, zh-CN picks index 0 or 1 at random
        // and any other language picks 2 or 3. With fewer, zh-CN takes the first and others take
        // the last, so [A,B,D] gives A or D.
        if (language.equals("zh-CN")) {
            if(httpPaths.size() == 4){
                return (String) httpPaths.get(random.nextInt(2));
            }else{
                return (String) httpPaths.get(0);
            }
        }else {
            if(httpPaths.size() == 4){
                return (String) httpPaths.get(random.nextInt(2) + 2);
            }else{
                return (String) httpPaths.get(httpPaths.size() -1);
            }
        }

    }

    /**
     * Call this after selectBasePath; calling it twice in a row records null as a tried path.
     */
    public void markCurrentAsRuned() {
        runedPaths.add(CurrenBasePath);
        CurrenBasePath = null;
    }

    /**
     * httpPaths is left unchanged, since selectBasePath reloads it anyway.
     */
    public void resetPaths() {
        runedPaths.clear();
        CurrenBasePath = null;
        isChooseOne = false;
    }

    @Override
    public String toString() {
        return "ServiceHub{" +
                "runedPaths=" + runedPaths +
                ", httpPaths=" + httpPaths +
                ", CurrenBasePath='" + CurrenBasePath + '\'' +
                ", random=" + random +
                ", mark=" + mark +
                ", language='" + language + '\'' +
                ", serviceCount=" + serviceCount +
                ", isChooseOne=" + isChooseOne +
                ", getType=" + getType +
                '}';
    }
}
