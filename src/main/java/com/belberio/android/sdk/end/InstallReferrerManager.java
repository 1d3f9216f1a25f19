/*
 * Keeps the install referrer as a key/value map. saveReferrer parses a query string and hands the
 * map to InstallReferrerStorage, and readReferrer returns the stored map. Both use one storage
 * object, created lazily with the first context passed; later contexts are ignored.
 */
package com.belberio.android.sdk.end;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

final class InstallReferrerManager {
    private static InstallReferrerManager instance;
    private InstallReferrerStorage storage;

    private InstallReferrerManager(){
        // Do nothing.
    }

    static InstallReferrerManager getInstance(){
        if(instance == null)
            instance = new InstallReferrerManager();

        return instance;
    }

    private InstallReferrerStorage getStorage(Context context){
        if(storage == null)
            storage = new InstallReferrerStorage(context);

        return storage;
    }

    Map<String, String> readReferrer(Context context){
        return getStorage(context).loadReferrers();
    }

    void saveReferrer(Context context, String referrersBundleQuery){
        getStorage(context).storeReferrers(parseQuery(referrersBundleQuery));
    }

    /**
     * Decodes the whole string first, then splits it on "&" and "=". For example,
     * "a=1&b=&c=2=3&a=4" gives {a=4}: "b=" splits into one token, "c=2=3" into three, and the
     * later a replaces the earlier one.
     */
    static Map<String, String> parseQuery(String query) {
        Map<String, String> queryMap;

        String decodedQuery;
        try {
            decodedQuery = URLDecoder.decode(query, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Falls back to an empty map, also for a stray or incomplete '%' escape.
            decodedQuery = null;
        }

        if (decodedQuery == null) {
            queryMap = new HashMap<String, String>();
        }
        else {
            queryMap = new HashMap<String, String>();
            for (String pair : decodedQuery.split("&")) {
                if (pair != null) {
                    String[] tokens = pair.split("=");
                    if (tokens.length == 2) {
                        queryMap.put(tokens[0], tokens[1]);
                    }
                }
            }
        }
        return queryMap;
    }
}
