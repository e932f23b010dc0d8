package com.syvazo.client.app;

import com.syvazo.client.app.common.JsServiceManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric makes a new AppApplication for every test in one class loader, and
 * JsServiceManager.init refuses names it already holds: its map is emptied after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void clearJsServices() throws Exception {
        Field field = JsServiceManager.class.getDeclaredField("jsServcieMap");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }
}
