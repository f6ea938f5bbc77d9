/*
 * Stores string values under keys in one private preferences file. init opens the file and must
 * run before putString or remove, because prefs is null until then.
 */
package com.miroro.oasis.component;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import tv.miroro.basis.router.facade.business.KeyValueStore;

/**
 * KeyValueStore over the app's shared preferences file "router_store".
 */
public class KeyValueStoreImpl implements KeyValueStore {
    private SharedPreferences prefs;

    @Override
    public void init(Application application) {
        prefs = application.getSharedPreferences("router_store", Context.MODE_PRIVATE);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void putString(String key, String value) {
        // apply changes the in-memory values at once and writes them to disk in the background.
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
