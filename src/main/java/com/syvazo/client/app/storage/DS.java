package com.syvazo.client.app.storage;

import c.j.c.g.d_2;
import c.j.c.g.f_2;
import c.j.d.a_2;

import com.syvazo.client.app.AppApplication;

public class DS {

    private static class PreferenceDataStorageHolder {
        private static final DS INSTANCE = new DS();
    }

    public static DS getInstance() {
        return PreferenceDataStorageHolder.INSTANCE;
    }

    private static a_2<d_2> rxDataStore;

    public String getBlocking(String key) {
        d_2.a_2 it = f_2.f(key);
        return (String) rxDataStore.c()
                .e(v -> (String) v.b(it))
                .c("")
                .b();
    }

    public void updateBlocking(String key, String val) {
        d_2.a_2 it = f_2.f(key);
        ((d_2) rxDataStore.d(v -> {
                    c.j.c.g.a_2 mutablePreferences = v.c();
                    mutablePreferences.i(it, val);
                    return e.a.d_2.d(mutablePreferences);
                })
                .b())
                .b(it);
    }

    private DS() {
        rxDataStore = new c.j.c.i.a_2(AppApplication.appContext, "nti_local_cabinet").a();
    }
}
