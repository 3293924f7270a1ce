package com.fenvabex.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the player's device, used by the play console: keeps the app's activity stack
 * (started intents are followed by building the next activity, finished ones are closed), presses
 * views, goes back, runs the clocks, and describes screens, toasts and the front-most dialog.
 */
class AppDriver {

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    private Activity shownScreen;
    private int shownToasts;

    /** Starts the launcher activity named in the manifest. */
    void launch() {
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        open(intent);
    }

    /** Runs what is due on the main looper, lets background threads answer, follows activities. */
    void settle() throws InterruptedException {
        mainLooper.idle();
        follow();
        for (int quiet = 0, rounds = 0; quiet < 4 && rounds < 80; rounds++) {
            Thread.sleep(25);
            if (mainLooper.isIdle()) {
                quiet++;
            } else {
                quiet = 0;
                mainLooper.idle();
                follow();
            }
        }
    }

    /** Advances the clocks by the given seconds in 100 ms steps, letting background threads run. */
    void waitFor(double seconds) throws InterruptedException {
        for (long left = Math.round(seconds * 1000); left > 0; left -= 100) {
            mainLooper.idleFor(Duration.ofMillis(Math.min(100, left)));
            follow();
            Thread.sleep(5);
        }
    }

    void press(String text) {
        View root = frontRoot();
        View view = root == null ? null : find(root, text);
        if (view == null) {
            System.out.println("nothing to press: " + text);
        } else {
            view.performClick();
        }
    }

    /** Types text into the first text field of the front-most dialog (or screen). */
    void type(String text) {
        for (View view : shown(frontRoot())) {
            if (view instanceof EditText) {
                ((EditText) view).setText(text);
                return;
            }
        }
        System.out.println("nothing to type into");
    }

    void back() {
        Dialog dialog = frontDialog();
        Activity activity = front();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (activity != null) {
            activity.onBackPressed();
        }
    }

    /** Prints the screen when it changed, new toasts, and the front-most dialog. */
    void report() {
        Activity activity = front();
        if (activity != shownScreen) {
            shownScreen = activity;
            System.out.println(activity == null ? "screen: (app closed)"
                    : "screen: " + activity.getClass().getSimpleName() + describe(activity.getWindow().getDecorView()));
        }
        List<Toast> toasts = shadowOf(application).getShownToasts();
        for (; shownToasts < toasts.size(); shownToasts++) {
            Toast toast = toasts.get(shownToasts);
            Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            System.out.println("toast: " + (text != null ? text : describe(toast.getView())));
        }
        Dialog dialog = frontDialog();
        if (dialog != null) {
            System.out.println("dialog:" + describe(dialog.getWindow().getDecorView()));
        }
    }

    /** The front-most dialog's views, else the screen's, else null. */
    private View frontRoot() {
        Dialog dialog = frontDialog();
        Activity activity = front();
        return dialog != null ? dialog.getWindow().getDecorView()
                : activity != null ? activity.getWindow().getDecorView() : null;
    }

    private Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private Dialog frontDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Opens an activity of the app on top of the stack (pausing, then stopping the one below). */
    private void open(Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        stack.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    /** Follows started activities and closes finished ones until nothing changes. */
    private void follow() {
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; changed = true) {
                if (activityClass(intent) == null) {
                    System.out.println("started outside the app: " + intent);
                } else {
                    open(intent);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    boolean top = i == stack.size() - 1;
                    if (top) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                    stack.remove(i);
                    if (top && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            mainLooper.idle();
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null ? info.activityInfo.name : null;
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName()
                : info != null ? info.activityInfo.packageName : null;
        try {
            return application.getPackageName().equals(pkg) ? (Class<? extends Activity>) Class.forName(name) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The shown view with exactly this text (one with a click listener first). */
    private static View find(View root, String text) {
        View found = null;
        for (View view : shown(root)) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())
                    && (found == null || !found.hasOnClickListeners() && view.hasOnClickListeners())) {
                found = view;
            }
        }
        return found;
    }

    /** " text / text [button] [button]": the shown texts, buttons and click listeners in brackets. */
    private static String describe(View root) {
        StringBuilder texts = new StringBuilder();
        StringBuilder buttons = new StringBuilder();
        for (View view : shown(root)) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String text = ((TextView) view).getText().toString().trim();
                if (view instanceof Button || view.hasOnClickListeners()) {
                    buttons.append(" [").append(text).append(']');
                } else {
                    texts.append(texts.length() == 0 ? " " : " / ").append(text);
                }
            }
        }
        return texts.toString() + buttons;
    }

    private static List<View> shown(View root) {
        List<View> views = new ArrayList<>();
        if (root != null && root.getVisibility() == View.VISIBLE) {
            views.add(root);
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    views.addAll(shown(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return views;
    }
}
