package com.fenvabex.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the player's device, used by the play console: keeps the app's activity stack
 * (started intents are followed by building the next activity, finished ones are closed), presses
 * views, goes back, runs the clocks, and describes screens, toasts and the front-most dialog.
 * Intents that leave the app wait on a stack of their own until the player answers them as the
 * system's permission dialog or the camera app would, or goes back; the network can go down.
 */
class AppDriver {

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    /** Intents that went outside the app, each with the activity that started it; the last on top. */
    private final List<Outside> outside = new ArrayList<>();
    private NetworkInfo network;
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
        if (!outside.isEmpty()) {
            answer(Activity.RESULT_CANCELED, null);
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else if (activity != null) {
            activity.onBackPressed();
        }
    }

    /** Answers the pending permission request as the player would on the system's dialog. */
    void answerPermissions(boolean allow) {
        Intent request = pending(REQUEST_PERMISSIONS);
        if (request == null) {
            return;
        }
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(application).grantPermissions(names);
        } else {
            shadowOf(application).denyPermissions(names);
            // As after a plain refusal, the app may ask again and should tell why.
            for (String name : names) {
                shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(name, true);
            }
        }
        answer(Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
    }

    /** As the camera app: writes a small picture to the intent's EXTRA_OUTPUT and returns RESULT_OK. */
    void takePhoto() throws IOException {
        Intent request = pending(MediaStore.ACTION_IMAGE_CAPTURE);
        if (request == null) {
            return;
        }
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                picture.setRGB(x, y, 0x3070C0);
            }
        }
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = application.getContentResolver().openOutputStream(output)) {
            ImageIO.write(picture, "jpg", out);
        }
        answer(Activity.RESULT_OK, null);
    }

    /** The device's network goes down (null) or comes back, as ConnectivityManager tells the app. */
    void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online && manager.getActiveNetworkInfo() != null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** Prints a file of the app's files folder. */
    void printFile(String path) throws IOException {
        File file = new File(application.getFilesDir(), path);
        System.out.println(file.isFile() ? path + ":\n" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                : "no file: " + path);
    }

    /** Prints the front screen's texts and buttons. */
    void printScreen() {
        Activity activity = front();
        System.out.println(activity == null ? "screen: (app closed)"
                : "screen: " + activity.getClass().getSimpleName() + describe(activity.getWindow().getDecorView()));
    }

    /** Prints the screen when it changed, new toasts, and the front-most dialog. */
    void report() {
        Activity activity = front();
        if (activity != shownScreen) {
            shownScreen = activity;
            printScreen();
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

    /** The intent on top of the outside stack if it has this action, else prints what is waiting. */
    private Intent pending(String action) {
        Intent top = outside.isEmpty() ? null : outside.get(outside.size() - 1).intent;
        if (top == null || !action.equals(top.getAction())) {
            System.out.println("not waiting for " + action + (top == null ? "" : " but for " + top.getAction()));
            return null;
        }
        return top;
    }

    /** Takes the top outside intent off and returns the result to the activity that started it. */
    private void answer(int resultCode, Intent data) {
        Outside top = outside.remove(outside.size() - 1);
        try {
            shadowOf(top.starter).receiveResult(top.intent, resultCode, data);
        } catch (NullPointerException e) {
            // Robolectric's answer when the intent was started without asking for a result: nobody
            // waits for one. Anything else the app throws while taking the result is shown.
            if (e.getMessage() == null || !e.getMessage().startsWith("No intent matches")) {
                throw e;
            }
        }
    }

    /** The front-most activity that is not finishing: the one that started what follows. */
    private Activity starter() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                return stack.get(i).get();
            }
        }
        return null;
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
                    System.out.println("started outside the app: " + describe(intent));
                    outside.add(new Outside(intent, starter()));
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

    /** "action type=... data=... key=value ...", for a chooser the chosen intent's. */
    private static String describe(Intent intent) {
        Intent chosen = Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : null;
        if (chosen != null) {
            return "chooser for " + describe(chosen);
        }
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            Object value = extras.get(key);
            text.append(' ').append(key).append('=')
                    .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return text.toString();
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

    private static final class Outside {
        final Intent intent;
        final Activity starter;

        Outside(Intent intent, Activity starter) {
            this.intent = intent;
            this.starter = starter;
        }
    }
}
