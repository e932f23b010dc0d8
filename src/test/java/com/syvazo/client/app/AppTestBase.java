package com.syvazo.client.app;

import androidx.appcompat.app.AppCompatDelegate;

import com.syvazo.client.app.common.JsServiceManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric makes a new AppApplication for every test in one class loader, and
 * JsServiceManager.init refuses names it already holds: its map is emptied after each test. So is
 * AppCompat's list of live screens, so that a night mode change recreates only the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void clearJsServices() throws Exception {
        Field field = JsServiceManager.class.getDeclaredField("jsServcieMap");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
        field = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        field.setAccessible(true);
        ((Collection<?>) field.get(null)).clear();
    }
}
