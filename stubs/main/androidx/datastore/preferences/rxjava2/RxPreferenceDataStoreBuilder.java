// Stand-in for androidx.datastore.preferences.rxjava2.RxPreferenceDataStoreBuilder (datastore-preferences-rxjava2):
// keeps string preferences in files/datastore/<name>.properties.
package androidx.datastore.preferences.rxjava2;

import android.content.Context;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesFactory;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.rxjava2.RxDataStore;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

public class RxPreferenceDataStoreBuilder {

    private final File file;

    public RxPreferenceDataStoreBuilder(Context context, String name) {
        file = new File(new File(context.getFilesDir(), "datastore"), name + ".properties");
    }

    public RxDataStore<Preferences> build() {
        return new RxDataStore<Preferences>() {
            @Override
            public Flowable<Preferences> data() {
                // Emits one snapshot read at subscription and completes, whereas DataStore's data
                // flow keeps emitting each new value.
                return Flowable.fromCallable(() -> read());
            }

            @Override
            public Single<Preferences> updateDataAsync(Function<Preferences, Single<Preferences>> transform) {
                try {
                    synchronized (file) {
                        // The transform and the file write finish on the caller's thread before
                        // this returns, whereas DataStore applies updates asynchronously.
                        Preferences next = transform.apply(read()).blockingGet();
                        write(next);
                        return Single.just(next);
                    }
                } catch (Exception e) {
                    return Single.error(e);
                }
            }
        };
    }

    private Preferences read() throws IOException {
        MutablePreferences preferences = PreferencesFactory.createMutable();
        if (file.isFile()) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
            for (String name : properties.stringPropertyNames()) {
                preferences.set(PreferencesKeys.stringKey(name), properties.getProperty(name));
            }
        }
        return preferences.toPreferences();
    }

    private void write(Preferences preferences) throws IOException {
        Properties properties = new Properties();
        for (Map.Entry<Preferences.Key<?>, Object> entry : preferences.asMap().entrySet()) {
            // Non-string values are dropped on write; DataStore keeps ints, booleans, longs and
            // its other preference types.
            if (entry.getValue() instanceof String) {
                properties.setProperty(entry.getKey().getName(), (String) entry.getValue());
            }
        }
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }
}
