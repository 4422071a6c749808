/*
 * Runs the app once under Robolectric as a manual start, not a check: it asserts nothing, only
 * prints and saves what the screen shows. The one test follows the steps in the order a user would
 * take them, then builds any activity MainActivity launched from the intent it recorded.
 */
package com.veltarix.web20calc_free;

import static com.veltarix.web20calc_free.AppTestSupport.page;
import static com.veltarix.web20calc_free.AppTestSupport.press;
import static com.veltarix.web20calc_free.AppTestSupport.settle;
import static com.veltarix.web20calc_free.AppTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start with Robolectric as its host; not part of the test run (see the README):
 * launches MainActivity as a user opens it, accepts the EULA with its button, types the expression
 * of -Dexpr into the input field and presses =, prints what the screen shows and saves the window
 * as target/start-main.png. An activity the app starts (the graph screen) is started too and saved
 * as target/start-next.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The activity goes through its full start, so any EULA dialog is already shown.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(m);
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        // When no dialog is showing, the accept step is skipped.
        if (eula != null && eula.isShowing()) {
            eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle(m);
        }
        // Without -Dexpr the default is empty, and = is never pressed.
        String expression = System.getProperty("expr", "");
        if (expression.length() > 0) {
            EditText input = (EditText) m.findViewById(R.id.input);
            input.setText(expression);
            // The cursor goes to the end, where the keyboard would leave it.
            input.setSelection(expression.length());
            settle(m);
            press(m, R.id.ButtonCalc);
        }
        System.out.println("input field: " + text(m, R.id.input));
        System.out.println("result page: " + page(m));
        save(m, "start-main.png");
        // Robolectric records activities started by the activity; only the next one is taken.
        Intent next = shadowOf(m).getNextStartedActivity();
        if (next != null) {
            // The class is loaded by the name in the intent's component and built with that
            // intent, so it gets the same extras.
            Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle(a);
            System.out.println("started: " + a.getClass().getSimpleName() + " " + next.getExtras());
            save(a, "start-next.png");
        }
    }

    private static void save(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; in native graphics mode, draw paints
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        // The target directory is created if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + file.getPath());
    }
}
