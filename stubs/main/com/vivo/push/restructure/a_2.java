// Stands in for vivo push client's core access point to the push system service.
package com.vivo.push.restructure;

import android.app.Activity;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private static volatile PushSystemService service;

    private final Capabilities capabilities = new Capabilities();
    private final GuideFilter guideFilter = new GuideFilter();

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    /** Makes the device's push system service present; null makes it absent (the default). */
    public static void setService(PushSystemService s) {
        service = s;
    }

    public static PushSystemService getService() {
        return service;
    }

    public Capabilities g() {
        return capabilities;
    }

    public GuideFilter f() {
        return guideFilter;
    }

    public static final class Capabilities {
        /** Whether the push system service is present and supports the capability. */
        public boolean a(int capability) {
            PushSystemService s = service;
            return s != null && s.supports(capability);
        }
    }

    public static final class GuideFilter {
        /** True when the guide must not be shown for the activity. */
        public boolean b(Activity activity) {
            PushSystemService s = service;
            return s != null && s.refusesGuide(activity);
        }
    }
}
