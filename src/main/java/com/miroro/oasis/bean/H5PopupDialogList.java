/*
 * Maps string keys to timestamp records, and each record's add keeps at most fifty values, newest
 * first.
 */
package com.miroro.oasis.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class H5PopupDialogList {
    private HashMap<String,H5PopupDialogRecord> h5PopupDialogRecords = new HashMap<>();

    public HashMap<String, H5PopupDialogRecord> getH5PopupDialogRecords() {
        return h5PopupDialogRecords;
    }

    public static class H5PopupDialogRecord{
        List<Long> timestamps = new ArrayList<>();

        public void add(long ts){
            // At 50 entries the last one, at index 49, is dropped before the new value goes in
            // front, so after 60 adds only the latest 50 remain.
            if(timestamps.size()>=50){
                timestamps.remove(49);
            }
            timestamps.add(0,ts);
        }

    }
}
