/*
 * Tracks created activities in a stack so they can be looked up, finished or revived by class.
 * BasicStackActivity pushes each instance on creation. kill and removeTopActivity take activities
 * off the stack and finish them, while remove only drops the reference. Classes match by exact
 * class name, so a subclass of the given class never matches.
 */
package com.syvazo.client.app.common;

import android.app.Activity;
import android.content.Intent;

import com.syvazo.client.app.program.ProgramWebViewActivity;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class ActivityStackWrapper {

    private Stack<Activity> activityStack = new Stack<>();

    /**
     * Starts a new ProgramWebViewActivity from ActivityManager's current activity if at least one
     * activity of the given class is on the stack. The matching activities themselves are neither
     * moved nor finished.
     */
    public void active(Class activityClazz) {
        if (activityStack.isEmpty()) {
            return;
        }
        Set<Activity> targetActivityCollection = new HashSet<Activity>();
        for (Enumeration<Activity> activitys = activityStack.elements(); activitys.hasMoreElements(); ) {
            Activity activity = activitys.nextElement();
            if (activity.getClass().getName().equals(activityClazz.getName())) {
                targetActivityCollection.add(activity);
            }
        }

        // 栈中存在目标界面时，重新打开小程序界面
        if (!targetActivityCollection.isEmpty()) {
            Intent intent = new Intent(ActivityManager.currentActivity(), ProgramWebViewActivity.class);
            ActivityManager.currentActivity().startActivity(intent);
        }

    }

    public void addActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * Returns null on an empty stack rather than letting peek throw EmptyStackException.
     */
    public Activity getTopActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }

        return activityStack.peek();
    }

    public void kill(Class activityClazz) {
        if (activityStack.isEmpty()) {
            return;
        }

        // Matches are gathered first and removed in a second pass, so the enumeration walks a
        // stack that is not changing under it.
        Set<Activity> targetActivityCollection = new HashSet<Activity>();
        for (Enumeration<Activity> activitys = activityStack.elements(); activitys.hasMoreElements(); ) {
            Activity activity = activitys.nextElement();
            if (activity.getClass().getName().equals(activityClazz.getName())) {
                targetActivityCollection.add(activity);
            }
        }

        for (Activity activity : targetActivityCollection) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void remove(Object o) {
        if (activityStack.isEmpty()) {
            return;
        }
        activityStack.remove(o);
    }

    public void removeTopActivity() {
        if (activityStack.isEmpty()) {
            return;
        }
        // The isEmpty guard above matters here because pop throws on an empty stack.
        Activity activity = activityStack.pop();
        if (activity != null) {
            activity.finish();
        }
    }

}
