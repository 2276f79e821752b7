package com.brideno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brideno.core.IntegrationVidApp;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.stubs.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Shared test fixture: starts the API stand-in on a free port, points the app at it and starts the
 * app's launcher activity the way Android does, then waits until its loading is done.
 * Use: {@code MainActivity activity = TestApp.start();} ... {@code TestApp.stop();} (in @After).
 */
public final class TestApp {

    public static ApiServer server;
    public static ActivityController<MainActivity> controller;

    private TestApp() {
    }

    /**
     * Starts the API stand-in and MainActivity; returns once the start has finished loading.
     */
    public static MainActivity start() throws Exception {
        server = ApiServer.start(0);
        IntegrationVidApp.appBaseURL = server.baseUrl();
        return launch();
    }

    /**
     * Starts MainActivity against whatever IntegrationVidApp.appBaseURL points at (e.g. a stopped
     * server, to test the offline start from the cache).
     */
    public static MainActivity launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        idleUntil(() -> activity.isDoneSetup);
        return activity;
    }

    /**
     * Runs main-looper work until done is true, while background threads (network, Rx) finish.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper for a while so that posted and background work lands.
     */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    public static void stop() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        if (server != null) server.stop();
        server = null;
    }
}
