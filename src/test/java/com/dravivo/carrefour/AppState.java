package com.dravivo.carrefour;

import android.support.v4.content.FileProvider;

import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.models.ServerConfig;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * State of the app that a new app process would start without, but that outlives a test here:
 * Robolectric keeps classes (so their statics) across the tests of a run, in any order.
 */
public final class AppState {

    private AppState() {
    }

    /** Empties the local broadcasts and notifications, as a logout does: the database connection is static. */
    public static void clearLocalMessages() {
        SAADADB.clearBroadcast(RuntimeEnvironment.getApplication());
        SAADADB.clearNotification(RuntimeEnvironment.getApplication());
    }

    /** FileProvider caches the folders it shares for the JVM, while each test has its own app folders. */
    public static void forgetFileProviderRoots() {
        clearStaticMap(FileProvider.class, "sCache");
    }

    /** ServerConfig caches each flag at its first read; a test that stores a setting drops the cache. */
    public static void forgetServerConfigFlags() {
        clearStaticMap(ServerConfig.class, "intConfigMap");
    }

    private static void clearStaticMap(Class<?> owner, String name) {
        try {
            Field cache = owner.getDeclaredField(name);
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
