/*
 * Resets the SDK's static singletons through reflection so that each Robolectric test starts from
 * a fresh application, then brings the SDK up again with LogCat.init. Call reset before init, so
 * that init finds empty statics and binds to the current test's application. Queries finish
 * through a callback, and waitFor idles the main looper until that callback's result has landed.
 */
package com.galnovex.mipm.sdk;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galnovex.mipm.sdk.cache.CacheManager;
import com.galnovex.mipm.sdk.command.CommandHandler;
import com.galnovex.mipm.sdk.common.SettingsStore;
import com.galnovex.mipm.sdk.db.LogDatabase;
import com.galnovex.mipm.sdk.db.QueryCallback;
import com.galnovex.mipm.sdk.db.QueryResult;
import com.galnovex.mipm.sdk.db.SyncQueryCallback;

import host.Host;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Test helper: each test gets a fresh application, so the SDK's process-wide state is dropped first. */
final class Sdk {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the LogDatabase instance and closes it before clearing the field, so the previous
     * test's database is not left open. The sync time goes back to 0L, and the other statics go
     * back to null.
     */
    static void reset() throws Exception {
        LogDatabase db = (LogDatabase) field(LogDatabase.class, "instance").get(null);
        if (db != null) {
            db.close();
        }
        field(LogDatabase.class, "instance").set(null, null);
        field(LogCat.class, "adapter").set(null, null);
        field(SettingsStore.class, "instance").set(null, null);
        field(CommandHandler.class, "lastSyncTime").set(null, 0L);
        field(CacheManager.class, "cacheEntries").set(null, null);
    }

    /**
     * Calling reset first makes init create new singletons on this test's application and not
     * reuse ones built on an earlier one.
     */
    static LogAdapter start() throws Exception {
        reset();
        LogCat.init(app());
        return LogCat.getAdapter();
    }

    /** Runs a query whose callback is given, through the adapter's executor, and waits for its result. */
    static QueryResult query(Consumer<QueryCallback> query) {
        // The callback stores its result here, and the polling loop reads it. Because null means
        // "not arrived yet", a callback given a null result looks the same as no answer, and the
        // query times out.
        AtomicReference<QueryResult> result = new AtomicReference<>();
        query.accept(new SyncQueryCallback(true) {
            @Override
            public void onResult(QueryResult r) {
                result.set(r);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) {
        // The loop stops at the deadline, but the condition is checked once more, so a condition
        // that becomes true on the last idle still passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.idle(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Uses getDeclaredField, so only fields declared on the class itself are found. setAccessible
     * lets private static fields be read and replaced.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
