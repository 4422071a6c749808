/*
 * Drives GraphActivity and the graph input screen under Robolectric, with native graphics so that
 * the rendered bitmap holds real pixels. A test starts the activity with "gui", "f" and "g"
 * extras, or sets the range fields minX, maxX, minY and maxY directly and calls refreshGraph. It
 * then settles, because a render is only delivered later, as the progress bar shows. The checks
 * read the bitmap, the value fields showing f and g at the centre, and the range after buttons,
 * touch gestures, the range dialog or a restart. Pixel positions come from the range: x runs left
 * to right and y runs bottom to top, so y = maxY is row 0.
 */
package com.veltarix.web20calc_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.veltarix.web20calc_free.AppTestSupport.press;
import static com.veltarix.web20calc_free.AppTestSupport.settle;
import static com.veltarix.web20calc_free.AppTestSupport.startMain;
import static com.veltarix.web20calc_free.AppTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The graph input screen and the graph screen, through the real activities. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphTest {

    private static Intent graphIntent(String f, String g, int gui) {
        return new Intent(RuntimeEnvironment.getApplication(), GraphActivity.class)
                .putExtra("gui", gui).putExtra("f", f).putExtra("g", g);
    }

    private static GraphActivity start(String f, String g) throws InterruptedException {
        // The activity is settled after setup so the first render has been delivered before a test
        // reads the range or the bitmap.
        GraphActivity a = Robolectric.buildActivity(GraphActivity.class, graphIntent(f, g, R.layout.graph_land)).setup().get();
        settle(a);
        return a;
    }

    private static void setRange(GraphActivity a, double minX, double maxX, double minY, double maxY) throws InterruptedException {
        // All four bounds are set before the one refreshGraph call, so a single render uses the
        // new range.
        a.minX = minX;
        a.maxX = maxX;
        a.minY = minY;
        a.maxY = maxY;
        a.refreshGraph();
        settle(a);
    }

    private static void assertRange(GraphActivity a, double minX, double maxX, double minY, double maxY) {
        assertEquals(minX, a.minX, 1e-6);
        assertEquals(maxX, a.maxX, 1e-6);
        assertEquals(minY, a.minY, 1e-6);
        assertEquals(maxY, a.maxY, 1e-6);
    }

    private static void click(GraphActivity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        settle(a);
    }

    /** True when a pixel within 2 px of (x, y) has about the given colour. */
    private static boolean curveNear(GraphActivity a, double x, double y, int color) {
        return colourNear(a, x, y, color, 40);
    }

    private static boolean colourNear(GraphActivity a, double x, double y, int color, int tolerance) {
        // Searches the 5x5 pixel block around the rounded point and skips pixels outside the
        // bitmap. Each colour channel must differ by less than the tolerance: 40 allows for
        // antialiased curve edges, and 6 closely matches the overlay box colour.
        for (int dx = -2; dx <= 2; dx++)
            for (int dy = -2; dy <= 2; dy++) {
                int px = (int) Math.round(x) + dx, py = (int) Math.round(y) + dy;
                if (px < 0 || py < 0 || px >= a.bitmap.getWidth() || py >= a.bitmap.getHeight()) continue;
                int c = a.bitmap.getPixel(px, py);
                if (Math.abs(Color.red(c) - Color.red(color)) < tolerance && Math.abs(Color.green(c) - Color.green(color)) < tolerance
                        && Math.abs(Color.blue(c) - Color.blue(color)) < tolerance)
                    return true;
            }
        return false;
    }

    @Test
    public void graphInputScreenSendsFAndGToTheGraph() throws Exception {
        MainActivity m = startMain(R.layout.activity_main_graph_land);
        press(m, R.id.ButtonSin, R.id.ButtonVar, R.id.ButtonParanR);
        // the g label sends the keys to the second field
        press(m, R.id.graph_input_label1, R.id.Button2, R.id.ButtonMult, R.id.ButtonVar);
        assertEquals("sin(x)", text(m, R.id.input));
        assertEquals("2*x", text(m, R.id.input1));
        press(m, R.id.ButtonCalc);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("sin(x)", i.getStringExtra("f"));
        assertEquals("2*x", i.getStringExtra("g"));
        // The graph screen gets graph_land, the landscape graph layout, because the calling screen
        // is a landscape layout.
        assertEquals(R.layout.graph_land, i.getIntExtra("gui", 0));
        GraphActivity a = Robolectric.buildActivity(GraphActivity.class, i).setup().get();
        settle(a);
        // Both expressions reach the activity in the order f, g.
        assertArrayEquals(new String[] {"sin(x)", "2*x"}, a.expressions);

        // clear1 empties only the second field, and clear empties only the first.
        press(m, R.id.clear1);
        assertEquals("", text(m, R.id.input1));
        assertEquals("sin(x)", text(m, R.id.input));
        press(m, R.id.clear);
        assertEquals("", text(m, R.id.input));
    }

    @Test
    public void anExpressionWithXInTheScientificScreenOpensTheGraphWithFOnly() throws Exception {
        MainActivity m = startMain(R.layout.activity_main_land);
        press(m, R.id.ButtonSin, R.id.ButtonVar, R.id.ButtonParanR, R.id.ButtonCalc);
        Intent i = null;
        // Starting the graph follows evaluation later than one idle shows it, so this sleeps and
        // idles until the intent appears, for at most 2000 rounds of 5 ms.
        for (int k = 0; k < 2000 && i == null; k++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            i = shadowOf(m).getNextStartedActivity();
        }
        assertNotNull(i);
        assertEquals("sin(x)", i.getStringExtra("f"));
        // The scientific screen sends an empty g, and the activity keeps only f in its
        // expressions.
        assertEquals("", i.getStringExtra("g"));
        GraphActivity a = Robolectric.buildActivity(GraphActivity.class, i).setup().get();
        settle(a);
        assertArrayEquals(new String[] {"sin(x)"}, a.expressions);
    }

    @Test
    @Config(qualifiers = "land")
    public void portraitExtraPicksThePortraitLayout() throws Exception {
        // The device is set to landscape, yet the "gui" extra decides the layout and the requested
        // portrait orientation.
        GraphActivity a = Robolectric.buildActivity(GraphActivity.class, graphIntent("sin(x)", "", R.layout.graph_port)).setup().get();
        settle(a);
        assertEquals(R.layout.graph_port, a.layoutId);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void rendersEachCurveWhereItsValuesLie() throws Exception {
        GraphActivity a = start("x^2", "x+1");
        a.minX = -2;
        a.maxX = 2;
        a.minY = -2;
        a.maxY = 2;
        a.refreshGraph();
        // The progress bar is shown while the render runs and hidden once its result has been
        // drawn.
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        settle(a);
        assertEquals(View.INVISIBLE, a.progressBar.getVisibility());
        // With the range -2..2 on both axes, x = 1 is at w*0.75 and y = 1 is at h*0.25, since y is
        // counted from the top.
        int w = a.bitmap.getWidth(), h = a.bitmap.getHeight();
        assertTrue(w > 100 && h > 100);
        int f = a.fCurvePaint.getColor(), g = a.gCurvePaint.getColor();
        // x^2 runs through the centre (0, 0) and (1, 1), not through (1, -1) nor (0, 1)
        assertTrue(curveNear(a, w / 2.0, h / 2.0, f));
        assertTrue(curveNear(a, w * 0.75, h * 0.25, f));
        assertFalse(curveNear(a, w * 0.75, h * 0.75, f));
        assertFalse(curveNear(a, w / 2.0, h * 0.25, f));
        // x+1, in its own colour, through (0, 1) and (-1, 0), not through the centre
        assertTrue(curveNear(a, w / 2.0, h * 0.25, g));
        assertTrue(curveNear(a, w * 0.25, h / 2.0, g));
        assertFalse(curveNear(a, w / 2.0, h / 2.0, g));
        // the white y axis, and right of it the label of the tick y = 0.5 on its dark box
        assertTrue(curveNear(a, w / 2.0, h * 0.1, Color.WHITE));
        int box = Color.rgb(31, 38, 46); // overlayPaint's 0xAA2F3945 over black
        // The tick y = 0.5 lies at h*(2-0.5)/4 = h*0.375. Its label box is checked just right of
        // the axis and must be missing left of it.
        assertTrue(colourNear(a, w / 2.0 + 5, h * 0.375 - 8, box, 6));
        assertFalse(colourNear(a, w / 2.0 - 12, h * 0.375 - 8, box, 6));
    }

    @Test
    public void complexValuesAreNoPointsOfTheCurve() throws Exception {
        GraphActivity a = start("sqrt(x)", "");
        setRange(a, -4, 4, -4, 4);
        int w = a.bitmap.getWidth(), h = a.bitmap.getHeight(), f = a.fCurvePaint.getColor();
        // sqrt(3) = 1.73 is drawn right of the y axis; left of it sqrt(-3) is 1.73i, no point
        assertTrue(curveNear(a, w * 7 / 8.0, h * (4 - Math.sqrt(3)) / 8, f));
        // Scans the whole left half in 5-pixel steps, keeping 4 pixels clear of the axis, where
        // sqrt gives no real values.
        for (int px = 2; px < w / 2 - 4; px += 5)
            for (int py = 2; py < h + 2; py += 5)
                assertFalse(curveNear(a, px, py, f));
    }

    @Test
    public void valueFieldsShowFAndGAtTheCentre() throws Exception {
        GraphActivity a = start("x^2", "x+1");
        // The centre x of 1..5 is 3, so the fields show f(3) = 9 and g(3) = 4.
        setRange(a, 1, 5, -1, 1);
        assertEquals("9", text(a, R.id.graph_value_f));
        assertEquals("4", text(a, R.id.graph_value_g));
    }

    @Test
    public void aNewerRangeCancelsTheRunningRenderAndIsDrawnInstead() throws Exception {
        GraphActivity a = start("x+1", "");
        a.minX = 1;
        a.maxX = 3;
        a.refreshGraph();
        // the first task's result is not delivered yet, so this cancels it
        a.minX = 5;
        a.maxX = 7;
        a.refreshGraph();
        settle(a);
        // The centre of 5..7 is 6 and x+1 gives 7, so the second range is the one drawn.
        assertEquals("7", text(a, R.id.graph_value_f));
        assertEquals(View.INVISIBLE, a.progressBar.getVisibility());
    }

    @Test
    public void zoomButtonsScaleTheRange() throws Exception {
        GraphActivity a = start("sin(x)", "");
        // The default range for sin in degree mode is -370..370 by -1..1. Zoom in halves both
        // spans about the centre.
        assertRange(a, -370, 370, -1, 1);
        click(a, R.id.graphbutton_zoomin);
        assertRange(a, -185, 185, -0.5, 0.5);
        click(a, R.id.graphbutton_zoomout);
        // zoom out halves the scale about midPoint (the last pinch's), so only the spans are fixed
        assertEquals(740, a.maxX - a.minX, 1e-6);
        assertEquals(2, a.maxY - a.minY, 1e-6);
        // far from the origin, zoomed in until the grid step is below float precision there
        setRange(a, 1000, 1000.001, -1, 1);
        click(a, R.id.graphbutton_zoomin);
        // A span of 0.001 near 1000 halves to 0.0005, and labels are still produced at that scale.
        assertEquals(0.0005, a.maxX - a.minX, 1e-9);
        assertTrue(a.labels.size() > 0);
    }

    @Test
    public void panButtonsShowTheRegionInTheirDirection() throws Exception {
        GraphActivity a = start("sin(x)", "");
        click(a, R.id.graphbutton_left);
        // Each pan moves by an eighth of the span: 740/8 = 92.5 on x and 2/8 = 0.25 on y. Going
        // left shows smaller x values.
        assertRange(a, -462.5, 277.5, -1, 1);
        click(a, R.id.graphbutton_right);
        assertRange(a, -370, 370, -1, 1);
        click(a, R.id.graphbutton_up);
        assertRange(a, -370, 370, -0.75, 1.25);
        click(a, R.id.graphbutton_down);
        assertRange(a, -370, 370, -1, 1);
    }

    @Test
    public void resetRestoresTheDefaultRangeOfTheAngleMode() throws Exception {
        GraphActivity a = start("sin(x)", "");
        setRange(a, 1, 2, 3, 4);
        click(a, R.id.buttonGraphReset);
        assertRange(a, -370, 370, -1, 1);
        // With TRIGINRAD stored, a new graph screen resets to the radian default of -4..4 on x.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyGuiSettings", Context.MODE_PRIVATE).edit().putBoolean("TRIGINRAD", true).commit();
        a = start("sin(x)", "");
        click(a, R.id.buttonGraphReset);
        assertRange(a, -4, 4, -1, 1);
    }

    @Test
    public void dragAndPinchChangeTheRangeOnRelease() throws Exception {
        GraphActivity a = start("sin(x)", "");
        View v = a.findViewById(R.id.graph_canvas);
        float w = v.getWidth();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + w / 4, 10, 0));
        // While the finger is still down the range is unchanged, and it is only applied on
        // release.
        assertRange(a, -370, 370, -1, 1);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + w / 4, 10, 0));
        settle(a);
        // Dragging a quarter of the width to the right moves the view left by a quarter of the 740
        // span, 185: from -370..370 to -555..185.
        assertRange(a, -555, 185, -1, 1);

        // a horizontal pinch to twice the finger distance zooms x only, about the fingers' midpoint
        float cx = w / 2, cy = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
        // The pointer index 1 is packed into the action bits, so this event is the second finger
        // going down.
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 20));
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, cx, cy, 40));
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 40));
        settle(a);
        // The finger gap grows from 40 to 80, halving the x span from 740 to 370 about the centre
        // -185, which gives -370..0. y stays at -1..1 because the fingers only move horizontally.
        assertRange(a, -370, 0, -1, 1);
    }

    private static MotionEvent twoFingers(long t, int action, float cx, float cy, float half) {
        // Builds a two-finger event with pointer ids 0 and 1 placed half to the left and half to
        // the right of (cx, cy) at the same height.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = i == 0 ? cx - half : cx + half;
            coords[i].y = cy;
        }
        // The arguments after the coords set meta state 0, button state 0, x and y precision 1,
        // and zero for device id, edge flags, source and flags.
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void rangeDialogAppliesOnOkAndKeepsTheRangeOnCancel() throws Exception {
        GraphActivity a = start("sin(x)", "");
        a.findViewById(R.id.graphbutton_config).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The fields show the current bounds as doubles, so -370 shows as "-370.0".
        assertEquals("-370.0", ((EditText) d.findViewById(R.id.graphconfig_xmin)).getText().toString());
        assertEquals("1.0", ((EditText) d.findViewById(R.id.graphconfig_ymax)).getText().toString());
        ((EditText) d.findViewById(R.id.graphconfig_xmin)).setText("-1");
        d.findViewById(R.id.buttonCancel).performClick();
        assertFalse(d.isShowing());
        // Cancel throws away the edited field and leaves the range as it was.
        assertRange(a, -370, 370, -1, 1);

        a.findViewById(R.id.graphbutton_config).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.graphconfig_xmin)).setText("-1");
        ((EditText) d.findViewById(R.id.graphconfig_ymin)).setText("-2");
        ((EditText) d.findViewById(R.id.graphconfig_xmax)).setText("3");
        ((EditText) d.findViewById(R.id.graphconfig_ymax)).setText("2");
        d.findViewById(R.id.buttonOK).performClick();
        assertFalse(d.isShowing());
        settle(a);
        assertRange(a, -1, 3, -2, 2);
        // The new centre is x = 1, and sin(1 degree) = 0.017452406437.
        assertEquals("0.017452406437", text(a, R.id.graph_value_f));

        // a field that is no number stops there: the fields before it apply, the rest keep theirs
        a.findViewById(R.id.graphbutton_config).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.graphconfig_xmin)).setText("-5");
        ((EditText) d.findViewById(R.id.graphconfig_ymin)).setText("");
        ((EditText) d.findViewById(R.id.graphconfig_xmax)).setText("5");
        d.findViewById(R.id.buttonOK).performClick();
        settle(a);
        // xmin -5 is applied, and the empty ymin stops the reading, so xmax keeps 3 even though 5
        // was entered.
        assertRange(a, -5, 3, -2, 2);
    }

    @Test
    public void rangeIsKeptAcrossPauseAndResume() throws Exception {
        ActivityController<GraphActivity> c = Robolectric.buildActivity(GraphActivity.class, graphIntent("sin(x)", "", R.layout.graph_land)).setup();
        GraphActivity a = c.get();
        settle(a);
        click(a, R.id.graphbutton_zoomin);
        // Destroying the activity after zooming stores the zoomed range, which the next graph
        // screen loads instead of the default.
        c.pause().stop().destroy();
        // a new graph screen starts with the stored range, not the default one
        GraphActivity b = start("sin(x)", "");
        assertRange(b, -185, 185, -0.5, 0.5);
    }
}
