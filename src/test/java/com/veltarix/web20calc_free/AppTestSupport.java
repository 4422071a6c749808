/*
 * Drives the activities under Robolectric: startMain writes the preferences the app reads at start
 * and builds MainActivity, press and longPress click views, and after every step settle runs the
 * main looper until the background tasks have finished. text and page read what the user would
 * see.
 */
package com.veltarix.web20calc_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its user does and works its keys, for the screen tests. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** MainActivity on the given layout (0: the first start's default), with the EULA accepted earlier. */
    static MainActivity startMain(int gui) {
        // commit writes synchronously, so onCreate already sees the accepted EULA and the chosen
        // layout.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyGuiSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("eulaaccepted", true).putInt("gui", gui).commit();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(m);
        return m;
    }

    static void press(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
            settle(a);
        }
    }

    static void longPress(Activity a, int id) {
        a.findViewById(id).performLongClick();
        settle(a);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the UI thread until the evaluation and preview of a MainActivity or the render of a GraphActivity are done. */
    static void settle(Activity a) {
        // At most 2000 rounds with a 5 ms pause each, about ten seconds, before the AssertionError
        // is thrown.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Activities other than these two count as settled after one idle round.
            if (a instanceof MainActivity ? done(((MainActivity) a).evalTask) && done(((MainActivity) a).previewTask)
                    : !(a instanceof GraphActivity) || ((GraphActivity) a).renderTask == null)
                return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the background work did not finish");
    }

    private static boolean done(AsyncTask task) {
        // A cancelled task counts as done, as does one never started (null).
        return task == null || task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED;
    }

    /** The text of the page that the result view shows last, without its markup. */
    static String page(MainActivity m) {
        String html = shadowOf(m.webView).getLastLoadDataWithBaseURL().data;
        // Only the body is kept; tags are removed, &#160; becomes a space and &#8201; is dropped
        // before the remaining numeric entities are decoded.
        String text = html.substring(html.indexOf("<body")).replaceAll("<[^>]*>", "").replace("&#160;", " ")
                .replace("&#8201;", "");
        java.util.regex.Matcher entity = java.util.regex.Pattern.compile("&#(\\d+);").matcher(text);
        StringBuffer out = new StringBuffer();
        while (entity.find())
            entity.appendReplacement(out, new String(Character.toChars(Integer.parseInt(entity.group(1)))));
        entity.appendTail(out);
        return out.toString().trim();
    }
}
