/*
 * Keeps one reply list that every module callback appends to under its lock, and one controller
 * for the current host Activity; start clears the list and replaces the controller, so it comes
 * before context, call, result, open and finish. call and result record the list size before
 * acting and then await returns only the replies from that index on. idle and await step
 * Robolectric's main looper in 20 ms slices while sleeping real time, so module threads can post
 * back.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.StandInServer;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the example host under Robolectric: used by RunModule and by the tests. */
public final class Host {

    /**
     * One module callback: the method name its context was made for, plus ret, err and isDelete as
     * the module passed them.
     */
    public static final class Reply {
        public final String method;
        public final JSONObject ret;
        public final JSONObject err;
        public final boolean isDelete;

        Reply(String method, JSONObject ret, JSONObject err, boolean isDelete) {
            this.method = method;
            this.ret = ret;
            this.err = err;
            this.isDelete = isDelete;
        }

        @Override
        public String toString() {
            return "reply " + method + " ret=" + ret + " err=" + err + " isDelete=" + isDelete;
        }
    }

    /**
     * Callbacks can arrive from any thread, so every access locks on the list; indices handed to
     * await are positions in it and stay valid until the next start clears it.
     */
    private static final List<Reply> replies = new ArrayList<>();
    /**
     * Set by start; finish, context, result and open use it and throw NullPointerException before
     * the first start.
     */
    private static ActivityController<HostActivity> controller;

    private Host() {
    }

    public static HostActivity start() {
        synchronized (replies) {
            replies.clear();
        }
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        return controller.get();
    }

    /** Pauses, stops and destroys the host: the modules get onClean. */
    public static void finish() {
        controller.pause().stop().destroy();
    }

    public static UZModule module(HostActivity host, String className) {
        try {
            // A module class needs a public constructor taking a UZWebView; an exception thrown
            // inside that constructor is rethrown as the cause.
            return (UZModule) Class.forName(className).getConstructor(UZWebView.class).newInstance(host.webView);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static UZModuleContext context(String method, JSONObject params) {
        // The method name is captured here, so each reply names the call it answers even when the
        // callback runs later.
        return new UZModuleContext(controller.get().webView, params, (ret, err, isDelete) -> {
            synchronized (replies) {
                replies.add(new Reply(method, ret, err, isDelete));
            }
        });
    }

    public static List<Reply> call(UZModule module, String method, JSONObject params) {
        return call(module, method, params, 3000);
    }

    /** Calls jsmethod_method and returns the replies that came until 500 ms passed without one, or maxWait. */
    public static List<Reply> call(UZModule module, String method, JSONObject params, long maxWait) {
        // Taken before the invoke so replies delivered synchronously inside the module method are
        // still counted.
        int from = count();
        try {
            // A null params becomes an empty object, so the module never receives null.
            module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class)
                    .invoke(module, context(method, params == null ? new JSONObject() : params));
        } catch (InvocationTargetException e) {
            // Runtime exceptions from the module pass through with their own type; checked ones
            // are wrapped.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return await(from, maxWait);
    }

    /** Finishes the last activity started for result with that result, through the host's onActivityResult. */
    public static List<Reply> result(int resultCode, Intent data) {
        int from = count();
        HostActivity host = controller.get();
        // This consumes the oldest pending start-for-result, so two result calls answer two
        // different started activities.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started == null) {
            throw new IllegalStateException("no activity was started for result");
        }
        host.onActivityResult(started.requestCode, resultCode, data);
        return await(from, 3000);
    }

    /** Launches the last started activity under Robolectric. */
    public static Activity open() {
        // Checks activities the host started first, then those started through the application
        // context; the intent is consumed, and setup takes the new activity through creation to
        // resumed.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException("no activity was started");
        }
        try {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and its clock) for about ms milliseconds while worker threads go on. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // A do-while, so even ms of 0 runs one 20 ms step; the looper clock moves 20 ms per step,
        // in step with real time.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    public static List<Reply> await(int from, long maxWait) {
        long start = System.currentTimeMillis();
        long last = start;
        int seen = count();
        // Ends at maxWait or after 500 ms without a new reply, each new reply restarting the quiet
        // timer: with maxWait 3000 and replies at 100 and 300 ms it returns near 800 ms. With
        // maxWait 0 the loop never runs, so await(0, 0) is a snapshot of the whole list, which
        // callers use for its size.
        while (System.currentTimeMillis() - start < maxWait && System.currentTimeMillis() - last < 500) {
            idle(20);
            if (count() != seen) {
                seen = count();
                last = System.currentTimeMillis();
            }
        }
        synchronized (replies) {
            // A copy, so replies arriving later do not change the caller's list; a from beyond the
            // current size throws.
            return new ArrayList<>(replies.subList(from, replies.size()));
        }
    }

    public static StandInServer server() {
        return StandInServer.shared();
    }

    private static int count() {
        synchronized (replies) {
            return replies.size();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt status; idle still steps on until its deadline.
            Thread.currentThread().interrupt();
        }
    }
}
