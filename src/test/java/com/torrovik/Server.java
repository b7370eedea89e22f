package com.torrovik;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stub.PhpServer;

/** Test helper: the server stand-in on the address in server_address, and waiting for the app. */
public class Server {

    private static PhpServer server;

    /** Starts the server stand-in once, and gives each test its seed data afresh. */
    public static void start() {
        try {
            if (server == null) {
                server = new PhpServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_address)).getPort());
                server.start();
            } else {
                server.reset();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for the app's tasks and threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
