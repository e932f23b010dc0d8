package com.syvazo.client.app.storage;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.rxjava2.RxDataStore;

import com.syvazo.client.app.AppApplication;

public class DS {

    private static class PreferenceDataStorageHolder {
        private static final DS INSTANCE = new DS();
    }

    public static DS getInstance() {
        return PreferenceDataStorageHolder.INSTANCE;
    }

    private static RxDataStore<Preferences> rxDataStore;

    public String getBlocking(String key) {
        Preferences.Key it = PreferencesKeys.stringKey(key);
        return (String) rxDataStore.data()
                .map(v -> v.get(it) == null ? "" : (String) v.get(it))
                .first("")
                .blockingGet();
    }

    public void updateBlocking(String key, String val) {
        Preferences.Key it = PreferencesKeys.stringKey(key);
        ((Preferences) rxDataStore.updateDataAsync(v -> {
                    androidx.datastore.preferences.core.MutablePreferences mutablePreferences = v.toMutablePreferences();
                    mutablePreferences.set(it, val);
                    return io.reactivex.Single.just(mutablePreferences);
                })
                .blockingGet())
                .get(it);
    }

    private DS() {
        rxDataStore = new androidx.datastore.preferences.rxjava2.RxPreferenceDataStoreBuilder(AppApplication.appContext, "nti_local_cabinet").build();
    }
}
