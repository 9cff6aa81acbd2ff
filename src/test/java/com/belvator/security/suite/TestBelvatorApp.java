package com.belvator.security.suite;

import android.database.sqlite.SQLiteDatabase;

import com.belvator.security.suite.database.DroidOpenHelper;
import com.belvator.security.suite.services.MSSAccessibilityService;
import com.engine.droid.scanner.engine.EngineScanner;
import com.engine.droid.scanner.notifications.NotificationsScan;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.base.BaseDrawerActivity;
import app.util.PinSession;

/**
 * The real application for tests, which Robolectric runs many of in one process: after each test
 * it drops the process-wide state that a device loses when the app's process ends (the open
 * database, the event bus, the activity list, the PIN session, the connected accessibility service
 * and its app-lock pass, the scan engine with its stop flag, the scan notifications with the
 * application they were made for).
 */
public class TestBelvatorApp extends BelvatorApp implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        SQLiteDatabase database = (SQLiteDatabase) clear(DroidOpenHelper.class, "db");
        if (database != null) {
            database.close();
        }
        clear(EventBus.class, "defaultInstance");
        clear(PinSession.class, "sessionPin");
        clear(MSSAccessibilityService.class, "instance");
        BaseDrawerActivity.activeActivities.clear();
        MSSAccessibilityService.appUnlocked = false;
        clear(EngineScanner.class, "instance");
        clear(NotificationsScan.class, "instance");
    }

    private static Object clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            field.set(null, null);
            return value;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
