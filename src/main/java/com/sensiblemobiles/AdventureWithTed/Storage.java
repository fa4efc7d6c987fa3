package com.sensiblemobiles.AdventureWithTed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saved strings. Each key has a record store of its own, and its value is the store's first
 * record, so values outlive a restart.
 */
public final class Storage {

    /**
     * The saved value, or "" when the key has none.
     */
    public static String get(String key) {
        try {
            RecordStore store = RecordStore.openRecordStore(key, true);
            String value = "";
            if (store.getNumRecords() > 0) {
                value = new String(store.getRecord(1));
            }
            store.closeRecordStore();
            return value;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Adds the value as a new record.
     */
    public static void insert(String key, String value) {
        write(key, value, false);
    }

    /**
     * Rewrites the key's record.
     */
    public static void update(String key, String value) {
        write(key, value, true);
    }

    public static void save(String key, String value) {
        write(key, value, get(key).length() > 0);
    }

    private static void write(String key, String value, boolean replace) {
        byte[] data = value.getBytes();
        try {
            RecordStore store = RecordStore.openRecordStore(key, true);
            if (replace) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
