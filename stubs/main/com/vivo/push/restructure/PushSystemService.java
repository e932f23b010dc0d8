// Stands in for the device's vivo push system service: its capabilities and its answer to requests.
package com.vivo.push.restructure;

import android.app.Activity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushSystemService {
    /** Capability bit for the notification guide dialog. */
    public static final int CAPABILITY_GUIDE = 16384;

    private final int capabilities;
    private final Integer answer;
    private final Set<Activity> noGuide = Collections.synchronizedSet(new HashSet<>());

    /**
     * @param capabilities bits of the supported capabilities
     * @param answer       code answered to every request; null never answers (the call times out)
     */
    public PushSystemService(int capabilities, Integer answer) {
        this.capabilities = capabilities;
        this.answer = answer;
    }

    public boolean supports(int capability) {
        return (capabilities & capability) == capability;
    }

    /** The service won't show the guide for this activity. */
    public void refuseGuideFor(Activity activity) {
        noGuide.add(activity);
    }

    public boolean refusesGuide(Activity activity) {
        return noGuide.contains(activity);
    }

    /** Answer code for a request, or null for no answer. Runs off the caller's thread. */
    public Integer answer(Object request) {
        return answer;
    }
}
