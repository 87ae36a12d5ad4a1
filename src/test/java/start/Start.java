package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.LuaScript;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import device.MediaStoreDevice;
import device.VoiceDevice;
import replacement.ReplacementServer;

/**
 * The app's start under Robolectric, kept out of the default test run (README: mvn -B test -Dtest=Start). Android's
 * part: the application from the manifest (ZTApplication), the activity named by -Dactivity (default: the launcher
 * activity) started through its intent, each activity and service of the app that the code starts launched the same
 * way, the player's answer to the system permission dialog (-Dpermissions=grant or deny) and the player's taps and
 * keys that the script asks for (tap, key). The replacement server is up and the voice and media store devices
 * installed; the game's Lua side runs the script of -Dengine.script after native init; the main looper runs in real
 * time while the script and its async work go on, and -Dlinger ms (6000) after the script's end. Then the screen's
 * views and texts are printed and the screen is written as PNG (-Dscreen, target/screen.png). The tests use the same
 * launch and looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The activities launched so far, the last one on top. */
    public static final List<Activity> activities = new ArrayList<Activity>();
    private static ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        ReplacementServer.start();
        VoiceDevice.install();
        MediaStoreDevice.install();
        final Activity first = launch(System.getProperty("activity"));
        if (!(first instanceof Cocos2dxActivity)) {
            // no engine, no Lua: the script is the player's hand alone (taps and keys)
            new Thread(() -> LuaScript.runFile(System.getProperty("engine.script"))).start();
        }
        run(600000, () -> LuaScript.ended() >= 1);
        run(Long.getLong("linger", 6000), () -> false);
        Activity top = top();
        System.out.println("screen> " + (top == null ? "no activity left" : top.getClass().getName()));
        for (View root : roots()) {
            System.out.print(views(root, "  "));
        }
        File png = new File(System.getProperty("screen", "target/screen.png"));
        writePng(png);
        System.out.println("screen> written to " + png.getAbsolutePath());
        ReplacementServer.stop();
    }

    /**
     * Starts the activity of that class name, or else the app's launcher activity (the first in the manifest), through
     * the intent the home screen sends.
     */
    public static Activity launch(String className) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (className == null || className.isEmpty()) {
            List<String> launchers = new ArrayList<String>();
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(
                    new Intent(intent).setPackage(app.getPackageName()), 0)) {
                launchers.add(info.activityInfo.name);
            }
            for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                if (className == null && launchers.contains(info.name)) {
                    className = info.name;
                }
            }
        }
        return launch(intent.setComponent(new ComponentName(app, className)));
    }

    private static Activity launch(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (activities.isEmpty()) {
            int orientation = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation;
            RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    ? "w640dp-h360dp-land" : "w360dp-h640dp-port");
        }
        System.out.println("start> " + intent);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        activities.add(activity);
        return activity;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The player presses a key (4: back) on the activity on top; a script line "start.Start.key 4" does it. */
    public static void key(final int keyCode) {
        new Handler(Looper.getMainLooper()).post(() -> {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        });
    }

    /** The player taps the shown view with this id name or text, the top window first ("start.Start.tap 登录"). */
    public static void tap(final String idOrText) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View view = find(roots.get(i), idOrText);
                if (view != null) {
                    view.performClick();
                    return;
                }
            }
            System.out.println("device> nothing to tap: " + idOrText);
        });
    }

    private static View find(View view, String idOrText) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() > 0 && view.getResources().getResourceEntryName(view.getId()).equals(idOrText)
                || view instanceof TextView && idOrText.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The activity on top: the last launched one that is not finishing. */
    public static Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the main looper in real time (its clock keeps pace) until done or ms have passed, and plays Android's part:
     * the app's activities and services that were started are launched, other intents printed, permission requests
     * answered.
     */
    public static void run(long ms, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                break;
            }
            Intent started;
            while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
                ComponentName component = started.getComponent();
                if (component != null && component.getPackageName().equals(app().getPackageName())
                        && isActivity(component)) {
                    launch(started);
                } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                    System.out.println("intent> " + started + " " + started.getExtras());
                }
            }
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                System.out.println("start> " + service);
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                        service).create().startCommand(0, 1);
            }
            if (permissionAsked()) {
                answered = shadowOf(top()).getLastRequestedPermission();
                answer(top(), answered);
            }
        }
    }

    /** Whether the activity on top has asked for permissions that the player has not answered yet. */
    public static boolean permissionAsked() {
        Activity top = top();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        return request != null && request != answered;
    }

    private static boolean isActivity(ComponentName component) {
        try {
            app().getPackageManager().getActivityInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The player's answer to the system permission dialog. */
    private static void answer(Activity activity, ShadowActivity.PermissionsRequest request) {
        boolean grant = !"deny".equals(System.getProperty("permissions"));
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        System.out.println("device> " + (grant ? "granted " : "denied ") + String.join(",", request.requestedPermissions));
        // as Activity.dispatchRequestPermissionsResult does: the request is over before the activity hears of it
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The windows on the screen, bottom first. */
    public static List<View> roots() {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> shown = new ArrayList<View>(views);
        for (Activity activity : activities) {
            if (activity.isFinishing()) {
                shown.remove(activity.getWindow().getDecorView());
            }
        }
        shown.removeIf(view -> !view.isShown());
        return shown;
    }

    /** The shown views under root, one a line: class, id, text, colour and size. */
    public static String views(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignore) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getBackground() instanceof ColorDrawable) {
            out.append(String.format(" #%08X", ((ColorDrawable) view.getBackground()).getColor()));
        }
        out.append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(views(group.getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }

    /** The tests' pictures of the screen: target/screens/NAME.png. */
    public static void screen(String name) throws Exception {
        ShadowLooper.idleMainLooper();
        writePng(new File("target/screens", name + ".png"));
    }

    /** Draws the shown windows, each at its place on the screen, into a PNG. */
    public static void writePng(File file) throws Exception {
        List<View> roots = roots();
        int width = app().getResources().getDisplayMetrics().widthPixels;
        int height = app().getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            // a window smaller than the screen (a dialog) sits where its gravity puts it
            int gravity = ((WindowManager.LayoutParams) root.getLayoutParams()).gravity;
            Rect at = new Rect();
            Gravity.apply(gravity == 0 ? Gravity.CENTER : gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, width, height), at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
