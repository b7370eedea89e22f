package com.torrovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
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

    /** Stops the server stand-in, as when the server can't be reached; the next start() starts it again. */
    public static void stop() {
        server.stop();
        server = null;
    }

    /** Whether the address of a request so far holds the text, so that the server's log shows it. */
    public static boolean logged(String text) {
        synchronized (server) {
            return server.log.stream().anyMatch(address -> address.contains(text));
        }
    }

    /**
     * Runs the main looper until the tasks on AsyncTask's serial queue, and those that their results
     * start, are all done, so that no reply of an earlier request comes in later.
     */
    public static void settle() {
        int requests;
        do {
            requests = requests();
            CountDownLatch ran = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
            await(() -> ran.getCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (requests != requests());
    }

    private static int requests() {
        synchronized (server) {
            return server.log.size();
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

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class name of the activity that the given one started last. */
    public static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The message of the dialog shown last, or null. */
    public static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Clicks the positive button of the dialog shown last. */
    public static void positive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast and gives its text. */
    public static String toast() {
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
