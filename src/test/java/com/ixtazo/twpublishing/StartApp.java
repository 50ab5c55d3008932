/*
 * Drives the whole app under Robolectric from its launcher activity to a home screen against a
 * local stub server, printing the view tree and saving a screenshot at each stage. Its start
 * method reads the device, the saved reading mode, the home style and the edition from system
 * properties. startToHome and startHomeOfStyle run the main looper in short slices, with real
 * sleeps between them so background threads can post work, and treat two seconds without pending
 * main-thread work as settled. Other tests reuse the static helpers: startServer and openSession
 * to get a session, idleUntil to wait on a condition and openEdition to open the reader.
 */
package com.ixtazo.twpublishing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWSessionHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.ui.TWHomeActivity;
import com.ixtazo.twpublishing.ui.TWHomeArchiveSplitActivity;
import com.ixtazo.twpublishing.ui.TWHomeNewsPaperActivity;
import com.ixtazo.twpublishing.ui.flanderstoday.FTHomeActivity;
import com.ixtazo.twpublishing.ui.flanderstoday.FTStartupActivity;
import com.ixtazo.twpublishing.ui.hybrid.TWHybridReaderFragment;
import com.ixtazo.twpublishing.ui.to.DSAMainActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * Not a test: starts the app as a user would and prints the screen it reaches. The publisher
 * stand-in runs in this process on its port; the manifest's launcher activity starts under
 * Robolectric as a phone, or as a tablet with -Ddevice=tablet, and the start-up flow (consent,
 * session, edition list, splash ad) runs until a home screen is up and quiet. With -Dedition=N the
 * home then opens edition N in the reader (-Dreading=paper or digital picks the reading mode).
 * Its name is not matched by Surefire's default includes, so `mvn test` skips it.
 *   mvn -q test-compile exec:exec@start [-Ddevice=tablet] [-Dedition=501] [-Dreading=paper]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Robolectric qualifier strings: a 360x640 dp portrait phone, and a landscape tablet of
     * 1280x800 dp with a smallest width of 800 dp.
     */
    public static final String PHONE = "w360dp-h640dp-port";
    public static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    @Test
    public void start() throws Exception {
        String device = System.getProperty("device", "phone");
        // Qualifiers are set before any activity is built, because they fix the configuration that
        // activity reads.
        RuntimeEnvironment.setQualifiers("tablet".equals(device) ? TABLET : PHONE);
        // Unlike startServer, this uses the server's fixed default port rather than a free one.
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT, new File("stubs/server/data"));
        try {
            String reading = System.getProperty("reading", "");
            if (!reading.isEmpty()) {
                // the reading mode as the settings store it: paper (replica) or digital (nextgen)
                TWPreferencesHelper.saveIntValue(RuntimeEnvironment.getApplication(), "paper".equals(reading) ? 1 : 0,
                        TWPreferencesHelper.UserPrefs.UD_PREFERED_READER);
            }
            // start.timeout limits each stage separately and defaults to 120 seconds, so a whole
            // run can take several times that.
            Activity home = startToHome(Long.getLong("start.timeout", 120_000));
            print(home, "start-" + device);
            String homeStyle = System.getProperty("homeStyle", "");
            if (!homeStyle.isEmpty()) {
                // the home of another home_style, started directly: the flavour's routes to the side menu
                home.finish();
                // The first home is finished before the other style's home is built;
                // Integer.parseInt throws on a value that is not a number.
                home = startHomeOfStyle(Integer.parseInt(homeStyle), Long.getLong("start.timeout", 120_000));
                print(home, "home" + homeStyle + "-" + device);
            }
            String edition = System.getProperty("edition", "");
            if (!edition.isEmpty()) {
                // The cast means -Dedition works only when the home reached is a
                // SideMenuMainActivity; any other home throws ClassCastException.
                openEdition((SideMenuMainActivity) home, Integer.parseInt(edition), Long.getLong("start.timeout", 120_000));
                print(home, "reader-" + device);
            }
        } finally {
            // The server is stopped even when a stage throws.
            server.stop();
        }
    }

    /**
     * Only the activity's own decor view is dumped, so dialogs in their own windows are left out.
     */
    private static void print(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView().getRootView();
        System.out.println("=== on screen (" + name + "): " + screen.getClass().getName() + " ===");
        System.out.print(ScreenDump.tree(root));
        System.out.println("screenshot: " + ScreenDump.png(root, name).getAbsolutePath());
    }

    /**
     * Taps the edition on the home as a user does, which downloads it if needed and opens it in
     * the reader, and waits until the reader is up and the download done.
     */
    public static TWHybridReaderFragment openEdition(SideMenuMainActivity home, int contentPackageId, long timeoutMillis) throws Exception {
        // a device with room for an edition (Robolectric's disk reports no free blocks)
        ShadowStatFs.registerStats(FileLocationHelper.minolixBaseDirectory(home), 100000, 50000, 50000);
        home.onContentPackageClicked(ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, home), false, true);
        // Waits until the reader fragment exists and is resumed and the application reports no
        // download running; a missing fragment keeps the loop going instead of failing it.
        idleUntil(() -> home.getHybridReaderFragment() != null && home.getHybridReaderFragment().isResumed()
                && !((TWApplication) home.getApplicationContext()).isDownloading(), timeoutMillis);
        // One more simulated second of main-looper time runs before the fragment is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home.getHybridReaderFragment();
    }

    /**
     * Launches the launcher activity and follows the activities it starts, pressing "agree" on a
     * consent notice of the start screen, until an activity other than the start screen is
     * resumed and the main thread has had nothing to do for two seconds.
     */
    public static Activity startToHome(long timeoutMillis) throws Exception {
        // Limiting the query to this app's package keeps it to the app's own activities, and the
        // first match is taken as the launcher; with no match, get(0) throws.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        String launcher = found.get(0).activityInfo.name;
        System.out.println("launcher activity: " + launcher);

        ActivityController<? extends Activity> controller = launch(launcher, launch);
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        Dialog pressed = null;
        // Each pass sleeps 50 ms of real time for background threads, then runs 50 ms of
        // main-looper time. A pass that found work, pressed a button or changed activity resets
        // the quiet timer.
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            // work posted by background threads (network, files) is due at once; animations are not
            boolean busy = !mainLooper.isIdle();
            mainLooper.idleFor(Duration.ofMillis(50));

            Activity current = controller.get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog on the launcher screen is pressed, and each dialog at most
            // once, as tracked in pressed.
            if (dialog != null && dialog != pressed && dialog.isShowing() && current.getClass().getName().equals(launcher)) {
                // button1 is an AlertDialog's positive button.
                Button agree = (Button) dialog.findViewById(android.R.id.button1);
                System.out.println("consent notice shown; pressing \"" + agree.getText() + "\"");
                agree.performClick();
                pressed = dialog;
                busy = true;
            }

            // Robolectric only records startActivity calls, so each recorded intent is built and
            // set up here by hand, one per pass.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                String name = next.getComponent().getClassName();
                System.out.println("started " + name);
                // The screen being left is paused and stopped as on a device, and destroyed only
                // if it called finish.
                controller.pause().stop();
                if (current.isFinishing()) {
                    controller.destroy();
                }
                controller = launch(name, next);
                busy = true;
            } else if (current.isFinishing()) {
                throw new IllegalStateException(current.getClass().getName() + " finished without starting another screen"
                        + (ShadowToast.getTextOfLatestToast() != null ? ": " + ShadowToast.getTextOfLatestToast() : ""));
            }

            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (!current.getClass().getName().equals(launcher) && System.currentTimeMillis() - quietSince > 2000) {
                return current;
            }
        }
        throw new IllegalStateException("no quiet home screen after " + timeoutMillis + " ms; on screen: " + controller.get());
    }

    /**
     * The home TWStartupActivity opens for home_style 0, 1, 2, 3, 4 or 5, started directly after the
     * start; style 5's live news come first from its own start, FTStartupActivity. Returns it once
     * the main thread has been quiet for two seconds.
     */
    public static Activity startHomeOfStyle(int style, long timeoutMillis) throws Exception {
        // homes is indexed by style, so a style outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        Class<?>[] homes = {TWHomeActivity.class, TWHomeNewsPaperActivity.class, TWHomeArchiveSplitActivity.class,
                DSAMainActivity.class, SideMenuMainActivity.class, FTHomeActivity.class};
        // Style 5 first runs its own start screen until that screen requests its next activity.
        // The request is then discarded with the others below, and the home is built directly.
        if (style == 5) {
            Robolectric.buildActivity(FTStartupActivity.class).setup();
            idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, timeoutMillis);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity home = Robolectric.buildActivity(homes[style].asSubclass(Activity.class)).setup().get();
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + timeoutMillis;
        // Same settle rule as in startToHome: the loop ends only after two seconds in which every
        // check found the main looper idle, and throws once the deadline passes.
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 2000; ) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("no quiet home after " + timeoutMillis + " ms");
            }
            Thread.sleep(50);
            if (!mainLooper.isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            mainLooper.idleFor(Duration.ofMillis(50));
        }
        return home;
    }

    /**
     * For tests: the stand-in server on a free port, with the app pointed at it as OpenSession's
     * ApiUrl points it. The survey SDK instance an earlier test's app left behind is dropped.
     */
    public static StubServer startServer() throws Exception {
        // Clearing the private singleton lets the next ErSDK.getInstance build a fresh SDK for
        // this test's app.
        Field sdk = ErSDK.class.getDeclaredField("mInstance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        StubServer server = StubServer.start(0, new File("stubs/server/data"));
        TWPreferencesHelper.saveStringValue(RuntimeEnvironment.getApplication(), server.baseUrl(), "UD_APIURL");
        return server;
    }

    /** For tests: opens a session with the stand-in as the start does, and waits for it. */
    public static void openSession() throws InterruptedException {
        // A thread-safe list takes the listener's result whichever thread reports it; the first
        // entry decides the outcome.
        List<String> result = new CopyOnWriteArrayList<>();
        TWSessionHelper session = new TWSessionHelper(RuntimeEnvironment.getApplication());
        session.setOnSessionHelperListener(new TWSessionHelper.onSessionHelperListener() {
            @Override
            public void onOpenNewSessionFinished() {
                result.add("session");
            }

            @Override
            public void onApiException(TWApiException apiException) {
                result.add("session failed: " + apiException.getMessage());
            }
        });
        session.openNewSession();
        // Waits at most 30 seconds; on timeout idleUntil throws before the result is checked.
        idleUntil(() -> !result.isEmpty(), 30_000);
        if (!result.contains("session")) {
            // A failed session throws with the API exception's message.
            throw new IllegalStateException(result.get(0));
        }
    }

    /** Runs the main thread and waits for background work until done says so. */
    public static void idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        // The condition is checked before each slice, so one that is already true returns at once
        // without running the looper. With timeoutMillis at 1000, about twenty 50 ms passes run
        // before it throws.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("not done after " + timeoutMillis + " ms");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(String className, Intent intent) throws ClassNotFoundException {
        // The unchecked cast assumes the name is that of an Activity; setup takes the activity
        // through creation until it is resumed and visible.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** `java -cp <test class path> com.ixtazo.twpublishing.StartApp` (the exec:exec@start goal). */
    public static void main(String[] args) {
        // Runs the start test with JUnit, prints each failure's trace and exits with 0 on success
        // and 1 otherwise.
        Result r = JUnitCore.runClasses(StartApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
