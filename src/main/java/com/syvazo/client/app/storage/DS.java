/*
 * Wraps a Jetpack DataStore of string preferences behind one shared instance, giving synchronous
 * get and update calls by blocking on RxJava results.
 */
package com.syvazo.client.app.storage;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.rxjava2.RxDataStore;

import com.syvazo.client.app.AppApplication;

public class DS {

    /**
     * The holder class is only loaded on the first getInstance call, so the store is created
     * lazily and once per class loader.
     */
    private static class PreferenceDataStorageHolder {
        private static final DS INSTANCE = new DS();
    }

    public static DS getInstance() {
        return PreferenceDataStorageHolder.INSTANCE;
    }

    /**
     * This static field is assigned by the private constructor, so get and update depend on
     * getInstance having run first.
     */
    private static RxDataStore<Preferences> rxDataStore;

    public String getBlocking(String key) {
        Preferences.Key preferenceKey = PreferencesKeys.stringKey(key);
        // A missing key is mapped to "", and first("") also yields "" if the stream ends empty.
        // blockingGet then waits on the caller's thread for the first snapshot.
        return rxDataStore.data()
                .map(preferences -> preferences.get(preferenceKey) == null ? "" : (String) preferences.get(preferenceKey))
                .first("")
                .blockingGet();
    }

    public void updateBlocking(String key, String val) {
        Preferences.Key preferenceKey = PreferencesKeys.stringKey(key);
        // The update copies the current preferences, sets the key and emits the copy. blockingGet
        // holds the caller until the write has been committed or has failed.
        rxDataStore.updateDataAsync(preferences -> {
                    androidx.datastore.preferences.core.MutablePreferences mutablePreferences = preferences.toMutablePreferences();
                    mutablePreferences.set(preferenceKey, val);
                    return io.reactivex.Single.just(mutablePreferences);
                })
                .blockingGet()
                .get(preferenceKey);
    }

    private DS() {
        // The store name "nti_local_cabinet" fixes the file that holds the data, so renaming it
        // would lose previously saved values.
        rxDataStore = new androidx.datastore.preferences.rxjava2.RxPreferenceDataStoreBuilder(AppApplication.appContext, "nti_local_cabinet").build();
    }
}
