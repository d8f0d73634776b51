/*
 * The start: boots Robolectric (Android) with the app's manifest and resources, starts
 * MainActivity, and plays the parts of Unity, the user and the system from typed lines, one each
 * (see README.md for the lines). It prints each return value, every message to Unity, every
 * intent started for an outside app and each vibration. It holds none of the program's logic.
 * Run by README's start command; it is not a test.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import com.android.providers.contacts.ContactsProvider;
import com.garrenia.nativetoolkit.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVibrator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The Robolectric runner supplies the Android environment; main starts it through JUnitCore, so
 * the one test method below is the whole session.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitySession {
    /**
     * Package prefixes that find tries in this order for a bare class name. The first class that
     * loads wins, so for "Common.Foo" it tries com.garrenia.nativetoolkit.Common, then
     * com.google.pay.util.Common, then com.dradelin.Common.Common.
     */
    private static final String[] PACKAGES = {"com.garrenia.nativetoolkit.", "com.google.pay.util.", "com.dradelin.Common."};

    /** Runs the session read from the file named by the first argument, or standard input ("-"). */
    public static void main(String[] args) {
        // The source travels as a system property because JUnitCore builds the class itself and
        // passes it no arguments; session reads it back with "-" as the default.
        System.setProperty("session", args.length > 0 ? args[0] : "-");
        // An exception that escapes session is collected here as a failure instead of being
        // thrown.
        Result result = new JUnitCore().run(UnitySession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 0 only when session finished; errors inside single lines are caught in
        // session and do not count.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity of the app, and the activity it answers with the request code (-1: none). */
    private record Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
    }

    /** The app's activities, MainActivity first, the newest last. */
    private final List<Screen> screens = new ArrayList<>();
    /** An outside app that waits for the user's answer, and the activity that asked it. */
    private ShadowActivity.IntentForResult waiting;
    /**
     * The activity whose shadow receives the outside app's reply; settle sets it together with
     * waiting.
     */
    private Activity waitingCaller;
    private Application app;
    /**
     * How many "Unity" log entries have been printed, so settle prints each message once over all
     * its calls.
     */
    private int messagesShown;
    /**
     * The vibrator state that settle saw last, compared on the next call to print only changes.
     */
    private String vibration = "";

    @Test
    public void session() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Process.myPid() in the app then returns the pid of this JVM.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // The device: its Android ID, a contacts provider and a camera app.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        // A real contacts provider under the contacts authority, so the "contact" line can insert
        // rows that the app can then query.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // A resolvable camera activity, so resolving ACTION_IMAGE_CAPTURE finds a handler.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // MainActivity is launched first, so it stays at index 0 of screens. main() and the
        // intent, pause and resume lines rely on that, and settle never removes index 0.
        launch(Robolectric.buildActivity(MainActivity.class), null, -1);
        // Prints what startup produced before the first line is read.
        settle();
        String source = System.getProperty("session", "-");
        try (BufferedReader in = new BufferedReader("-".equals(source) ? new InputStreamReader(System.in) : new FileReader(source))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Blank lines and '#' lines are skipped without an echo or a settle.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // A failing line prints "!" and the session goes on. InvocationTargetException is
                // unwrapped so the app's own exception shows.
                try {
                    run(tokens(line));
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                // Runs after failed lines too, so work queued before the failure is still
                // delivered. It is outside the try, so an exception here ends the session with
                // exit code 1.
                settle();
            }
        }
    }

    /** Words split at spaces; 'single quotes' keep spaces in one word. */
    private static List<String> tokens(String line) {
        // "Debug.Log 'a b' c" gives [Debug.Log, a b, c], and '' gives an empty word. A quote
        // inside a word is not special. An unclosed quote makes substring throw, and session
        // prints that as the error for the line.
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < line.length(); ) {
            if (line.charAt(i) == ' ') {
                i++;
            } else if (line.charAt(i) == '\'') {
                int end = line.indexOf('\'', i + 1);
                tokens.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                tokens.add(line.substring(i, end));
                i = end;
            }
        }
        return tokens;
    }

    private MainActivity main() {
        // The cast holds because index 0 is always the MainActivity launched in session.
        return (MainActivity) screens.get(0).controller().get();
    }

    private void run(List<String> words) throws Exception {
        String command = words.get(0);
        List<String> args = words.subList(1, words.size());
        ContentResolver resolver = app.getContentResolver();
        switch (command) {
            // Inserts one phone row and prints the URI of the new row. "contact 'Ann B' 555"
            // stores the name "Ann B"; with fewer than two words, get throws.
            case "contact": {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, args.get(0));
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, args.get(1));
                System.out.println("contact " + resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values));
                return;
            }
            case "battery":
                // A sticky broadcast, so registerReceiver(null, ...) in the app still reads it
                // later. The scale is fixed at 100 so the level is a percentage. Any later word
                // "charging" sets CHARGING: "battery 42 charging" gives level 42 and status
                // charging.
                app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(args.get(0)))
                        .putExtra(BatteryManager.EXTRA_SCALE, 100)
                        .putExtra(BatteryManager.EXTRA_STATUS, args.contains("charging")
                                ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
                return;
            case "permission": {
                // Answers the last permission request MainActivity made. Every permission in it
                // gets the same result, and any word but "grant" means deny. A grant is also
                // recorded in the app, so later permission checks see it.
                ShadowActivity.PermissionsRequest request = shadowOf(main()).getLastRequestedPermission();
                boolean grant = "grant".equals(args.get(0));
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (grant) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                main().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return;
            }
            case "result":
                // Calls MainActivity's result handling directly with the two codes and no data
                // intent.
                shadowOf(main()).callOnActivityResult(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)), null);
                return;
            case "intent":
                // Delivers a VIEW intent with the URI to the running MainActivity, as a link does
                // while the app runs.
                screens.get(0).controller().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(args.get(0))));
                return;
            case "pause":
                screens.get(0).controller().pause();
                return;
            case "resume":
                screens.get(0).controller().resume();
                return;
            case "start": {
                // A name without a dot gets the "com.bratadex.image." prefix. Each key=value extra
                // is put as an int when the value is an optional minus and digits, else as a
                // string: "x=5 y=-3 n=a" gives 5, -3 and "a". An extra without '=' throws, and so
                // do digits beyond int range.
                Intent intent = new Intent(app, Class.forName(args.get(0).contains(".") ? args.get(0) : "com.bratadex.image." + args.get(0)));
                for (String extra : args.subList(1, args.size())) {
                    String[] pair = extra.split("=", 2);
                    if (pair[1].matches("-?\\d+")) {
                        intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                    } else {
                        intent.putExtra(pair[0], pair[1]);
                    }
                }
                // Launched with no caller and code -1, so settle hands its result to nobody when
                // it finishes.
                launch(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent), null, -1);
                return;
            }
            case "answer":
                answer(args.get(0));
                return;
            case "cancel":
                reply(Activity.RESULT_CANCELED, null);
                return;
            default:
                // Any other first word is a Class.method call.
                call(command, args);
        }
    }

    /** Unity's CallStatic: Class.method, or sdk.method on MainActivity.getSDkObj(). */
    private void call(String command, List<String> args) throws Exception {
        // The split is at the last dot: "com.x.Y.m" gives class "com.x.Y" and method "m". A
        // command with no dot makes substring throw.
        int dot = command.lastIndexOf('.');
        String className = command.substring(0, dot);
        String methodName = command.substring(dot + 1);
        // "sdk" calls instance methods of the shared SDK object; any other name calls static
        // methods of the class that find loads.
        Object target = "sdk".equals(className) ? MainActivity.getSDkObj() : null;
        Class<?> type = target != null ? target.getClass() : find(className);
        // Overloads are tried in getMethods order, which is unspecified. The first one whose name,
        // argument count and static-ness match and whose parameters convert is called.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.size()
                    || (target == null) != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Object[] values = convert(method.getParameterTypes(), args);
            // null means a parameter type that convert does not handle, and the next overload is
            // tried. If a parse inside convert throws, for example "abc" for an int, later
            // overloads are not tried.
            if (values != null) {
                Object result = method.invoke(target, values);
                // Void methods print nothing; any other method prints "= " and its result, or
                // "null".
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(command + " with " + args.size() + " argument(s)");
    }

    private static Class<?> find(String name) throws ClassNotFoundException {
        // A name with a dot loads as given on each pass, so it gets the same answer every time.
        for (String prefix : PACKAGES) {
            try {
                return Class.forName(name.contains(".") ? name : prefix + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** Unity's arguments: strings, numbers, booleans and string arrays (typed as JSON arrays). */
    private static Object[] convert(Class<?>[] types, List<String> args) throws Exception {
        // Only these exact types convert; Integer, double or any other type gives null.
        // parseBoolean gives true only for "true" in any case. A String[] argument is JSON text
        // such as '["a","b"]', which becomes {"a", "b"}.
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String arg = args.get(i);
            if (types[i] == String.class) {
                values[i] = arg;
            } else if (types[i] == int.class) {
                values[i] = Integer.parseInt(arg);
            } else if (types[i] == long.class) {
                values[i] = Long.parseLong(arg);
            } else if (types[i] == boolean.class) {
                values[i] = Boolean.parseBoolean(arg);
            } else if (types[i] == String[].class) {
                JSONArray array = new JSONArray(arg);
                String[] strings = new String[array.length()];
                for (int j = 0; j < strings.length; j++) {
                    strings[j] = array.getString(j);
                }
                values[i] = strings;
            } else {
                return null;
            }
        }
        return values;
    }

    /** The user picks a file or a content uri (a contact) in the waiting app, or takes that photo. */
    private void answer(String picked) throws Exception {
        // Text with "://" is taken as a URI, such as a content URI; anything else is a file path,
        // made absolute against the working directory and turned into a file URI.
        Uri uri = picked.contains("://") ? Uri.parse(picked) : Uri.fromFile(new File(picked).getAbsoluteFile());
        Intent request = waiting.intent;
        // For a photo request, the picked bytes are copied into the URI the app passed as
        // EXTRA_OUTPUT, and the reply carries no data. Every other request gets the picked URI as
        // the result data.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            ContentResolver resolver = app.getContentResolver();
            try (InputStream in = resolver.openInputStream(uri);
                 OutputStream out = resolver.openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                in.transferTo(out);
            }
            reply(Activity.RESULT_OK, null);
        } else {
            reply(Activity.RESULT_OK, new Intent().setData(uri));
        }
    }

    private void reply(int resultCode, Intent data) {
        if (waiting == null) {
            throw new IllegalStateException("no outside app waits for an answer");
        }
        // waiting is cleared before delivery, so each outside request is answered at most once,
        // even if delivery throws.
        ShadowActivity.IntentForResult request = waiting;
        waiting = null;
        shadowOf(waitingCaller).receiveResult(request.intent, resultCode, data);
    }

    private void launch(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
        // Added before setup runs the lifecycle up to resumed, so it is already the newest screen
        // when settle next looks.
        screens.add(new Screen(controller, caller, requestCode));
        controller.setup();
    }

    /**
     * Runs what is due on the main thread, starts the app's activities that were started, hands
     * the results of finished ones back, and prints what reached Unity and the outside.
     */
    private void settle() {
        // Repeats until a pass neither starts nor finishes anything, because a delivered result
        // may start another activity and a new activity may finish at once.
        for (boolean busy = true; busy; ) {
            busy = false;
            // Runs the tasks posted to the main thread that are due now.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(main()).getNextStartedActivityForResult()) != null) {
                // The newest screen is taken as the starter of the intent, and so as the receiver
                // of its result.
                Activity top = screens.get(screens.size() - 1).controller().get();
                // Intents naming a component in the app's package become new screens. Permission
                // requests are printed with a hint. Anything else is an outside app: it is
                // printed, and when started for a result (code >= 0) it becomes the single waiting
                // request, replacing any earlier one.
                if (started.intent.getComponent() != null && app.getPackageName().equals(started.intent.getComponent().getPackageName())) {
                    try {
                        launch(Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
                                started.intent), top, started.requestCode);
                    } catch (ClassNotFoundException e) {
                        // A class that does not load ends the session, since settle is not inside
                        // session's per-line try.
                        throw new IllegalStateException(e);
                    }
                } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                    System.out.println("permission asked: " + Arrays.toString(started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                            + "; answer: permission grant|deny");
                } else {
                    System.out.println("started " + started.intent + (started.intent.getExtras() != null ? " " + started.intent.getExtras() : ""));
                    if (started.requestCode >= 0) {
                        waiting = started;
                        waitingCaller = top;
                        System.out.println("  it waits for the user: answer <file|uri> or cancel");
                    }
                }
                busy = true;
            }
            // Walks from the newest screen down to index 1, so removals keep the lower indexes
            // valid and MainActivity stays. A finished screen is torn down. When it has a caller
            // and a code >= 0, its result code and result intent go to that caller.
            for (int i = screens.size() - 1; i > 0; i--) {
                Screen screen = screens.get(i);
                Activity activity = screen.controller().get();
                if (activity.isFinishing()) {
                    screens.remove(i).controller().pause().stop().destroy();
                    if (screen.caller() != null && screen.requestCode() >= 0) {
                        shadowOf(screen.caller()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                    busy = true;
                }
            }
        }
        // Messages to Unity are the log entries tagged "Unity". Printing from messagesShown on
        // shows each one once, as long as the list keeps its earlier entries.
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
        for (; messagesShown < messages.size(); messagesShown++) {
            System.out.println("Unity <- " + messages.get(messagesShown).msg);
        }
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // Gives "vibrating 200 ms" for a one-shot vibration, adds the pattern and repeat index
        // when there is a pattern, gives "cancelled" after a cancel, and is empty otherwise.
        String now = vibrator.isVibrating() ? "vibrating " + vibrator.getMilliseconds() + " ms"
                + (vibrator.getPattern() != null ? ", pattern " + Arrays.toString(vibrator.getPattern()) + " repeat " + vibrator.getRepeat() : "")
                : vibrator.isCancelled() ? "cancelled" : "";
        // Prints only on a change, and never for the empty state. vibration is still updated, so a
        // repeat of an earlier state prints again.
        if (!now.equals(vibration) && !now.isEmpty()) {
            System.out.println("vibrator: " + now);
        }
        vibration = now;
    }
}
