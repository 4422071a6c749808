/*
 * Exercises the scientific screen on its landscape and portrait layouts by clicking, long-clicking
 * and touching keys, then reading the input field, the result page, the syntax line and
 * MainActivity's history and answer. The helper type sets the input as the keyboard would. The
 * helper keys runs a table of key and expected-input pairs, resetting the input before each key so
 * every key acts on the same text. Keys the portrait layout lacks are skipped there but must exist
 * on landscape. Other tests cover the EULA dialog, the cursor key's repeat, key and pad sizing,
 * and repeated evaluation.
 */
package com.veltarix.web20calc_free;

import static com.veltarix.web20calc_free.AppTestSupport.page;
import static com.veltarix.web20calc_free.AppTestSupport.press;
import static com.veltarix.web20calc_free.AppTestSupport.settle;
import static com.veltarix.web20calc_free.AppTestSupport.startMain;
import static com.veltarix.web20calc_free.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The scientific screen, land and port, through MainActivity and its keys. */
@RunWith(RobolectricTestRunner.class)
public class ScientificScreenTest {

    private static final int LAND = R.layout.activity_main_land;
    /**
     * A loop over these checks landscape first, then portrait, where keys skips the ids that
     * layout does not have.
     */
    private static final int[] SCIENTIFIC = {LAND, R.layout.activity_main_port};
    /** Each key's second function on the input "2", given by a long press or by a tap in 2nd mode. */
    private static final Object[] ALTERNATIVES = {R.id.ButtonSin, "asin(2)", R.id.ButtonCos, "acos(2)", R.id.ButtonTan, "atan(2)",
            R.id.ButtonSinH, "asinh(2)", R.id.ButtonCosH, "acosh(2)", R.id.ButtonTanH, "atanh(2)", R.id.ButtonSec, "asec(2)",
            R.id.ButtonCsc, "acsc(2)", R.id.ButtonCot, "acot(2)", R.id.ButtonExp, "ln(2)", R.id.ButtonLn, "exp(2)",
            R.id.ButtonLog10, "log(2, ", R.id.ButtonSqrt, "sqrt3(2)", R.id.ButtonPowXY, "sqrt(2, ", R.id.ButtonSqrtY, "2^",
            R.id.ButtonPow2, "2^3", R.id.ButtonPow10, "log(2)", R.id.Button1X, "2!", R.id.ButtonNcR, "nPr(2, ",
            R.id.ButtonE, "2i", R.id.ButtonVec, "2[[", R.id.ButtonDiv, "2 mod ", R.id.ButtonMult, "2 # ",
            R.id.ButtonParanL, "2[", R.id.ButtonParanR, "2]", R.id.ButtonCalc, "2="};

    /** Puts text into the input field as the keyboard does, with the cursor at its end. */
    private static EditText type(MainActivity m, String s) {
        EditText input = (EditText) m.findViewById(R.id.input);
        input.setText(s);
        // Keys insert at the cursor, so placing it after the text makes each key act on the whole
        // input.
        input.setSelection(s.length());
        // Settling lets the main looper run whatever the text change triggered before a key is
        // pressed.
        settle(m);
        return input;
    }

    /** Each key, pressed on the input start, leaves the input given after it; port lacks some keys. */
    private static void keys(MainActivity m, boolean longPress, String start, Object... keyAndInput) {
        // The varargs alternate a key id and the input expected after it, so the loop steps by
        // two; ALTERNATIVES is laid out the same way.
        for (int k = 0; k < keyAndInput.length; k += 2) {
            View key = m.findViewById((Integer) keyAndInput[k]);
            // A missing key is allowed only when the activity is not on the landscape layout,
            // which must have every key.
            assertTrue(key != null || m.layoutId != LAND);
            if (key == null) continue;
            type(m, start);
            if (longPress) key.performLongClick(); else key.performClick();
            settle(m);
            // The key's resource entry name is the failure message, so a failure names the key
            // that gave the wrong input.
            assertEquals(m.getResources().getResourceEntryName(key.getId()), keyAndInput[k + 1], text(m, R.id.input));
        }
    }

    @Test
    public void eulaAcceptIsStoredAndDeclineClosesTheApp() {
        // The second half clears this file with commit, which writes at once, so the next activity
        // starts with no acceptance stored.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyGuiSettings", Context.MODE_PRIVATE);
        // Built with buildActivity and full setup, so the dialog shown at the first start is there
        // to read.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        // until it is accepted, = shows it again and evaluates nothing
        press(m, R.id.Button1, R.id.ButtonPlus, R.id.Button1, R.id.ButtonCalc);
        assertEquals("1+1", text(m, R.id.input));
        // Pressing = before acceptance opens a new dialog instead of evaluating, so the latest
        // dialog is no longer the first one.
        assertNotSame(eula, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(m);
        assertTrue(prefs.getBoolean("eulaaccepted", false));
        press(m, R.id.ButtonCalc);
        // Once accepted, the same "1+1" evaluates to 2.
        assertEquals("2", text(m, R.id.input));

        prefs.edit().clear().commit();
        MainActivity d = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(d);
        // Declining finishes the activity and stores nothing.
        assertTrue(d.isFinishing());
        assertFalse(prefs.getBoolean("eulaaccepted", false));
    }

    @Test
    public void digitOperatorConstantCommaVectorAndMatrixKeysInsertTheirText() {
        for (int gui : SCIENTIFIC) {
            MainActivity m = startMain(gui);
            press(m, R.id.Button7, R.id.Button8, R.id.Button9, R.id.ButtonDiv, R.id.Button4, R.id.Button5, R.id.Button6,
                    R.id.ButtonMult, R.id.Button1, R.id.Button2, R.id.Button3, R.id.ButtonMinus, R.id.Button0, R.id.ButtonDot,
                    R.id.ButtonPlus, R.id.ButtonPi, R.id.ButtonPlus, R.id.ButtonE, R.id.ButtonColon, R.id.ButtonVar);
            // The string ends with "e", then ", " from the comma key, then "x" from the variable
            // key.
            assertEquals("789/456*123-0.+pi+e, x", text(m, R.id.input));
        }
        // Landscape only: the vector key opens a bracket, Vec3 and Vec4 insert zero vectors, and
        // Mat3 and Mat4 insert identity matrices, each right after the "2" with no operator in
        // between.
        keys(startMain(LAND), false, "2", R.id.ButtonVec, "2[", R.id.ButtonVec3, "2[0, 0, 0]", R.id.ButtonVec4, "2[0, 0, 0, 0]",
                R.id.ButtonMat3, "2[[1, 0, 0], [0, 1, 0], [0, 0, 1]]",
                R.id.ButtonMat4, "2[[1, 0, 0, 0], [0, 1, 0, 0], [0, 0, 1, 0], [0, 0, 0, 1]]",
                R.id.ButtonCross, "2 # ", R.id.ButtonTranspose, "2^T");
    }

    @Test
    public void functionKeysPutTheInputOrSelectionIntoTheirFunction() {
        // The two-argument functions, such as the y-th root, nCr and nPr, open the call with the
        // input as first argument and leave ", " for the second.
        for (int gui : SCIENTIFIC)
            keys(startMain(gui), false, "2", R.id.ButtonSin, "sin(2)", R.id.ButtonCos, "cos(2)", R.id.ButtonTan, "tan(2)",
                    R.id.ButtonSinH, "sinh(2)", R.id.ButtonCosH, "cosh(2)", R.id.ButtonTanH, "tanh(2)", R.id.ButtonSec, "sec(2)",
                    R.id.ButtonCsc, "csc(2)", R.id.ButtonCot, "cot(2)", R.id.ButtonExp, "exp(2)", R.id.ButtonLn, "ln(2)",
                    R.id.ButtonLog10, "log(2)", R.id.ButtonLg2, "log2(2)", R.id.ButtonSqrt, "sqrt(2)", R.id.ButtonSqrt3, "sqrt3(2)",
                    R.id.ButtonSqrtY, "sqrt(2, ", R.id.ButtonPow2, "2^2", R.id.ButtonPow3, "2^3", R.id.ButtonPow10, "10^(2)",
                    R.id.Button2X, "2^(2)", R.id.Button1X, "1/(2)", R.id.ButtonFactorial, "2!", R.id.ButtonNcR, "nCr(2, ",
                    R.id.ButtonNpR, "nPr(2, ");
        MainActivity m = startMain(LAND);
        // an empty input, or one that ends in an operator, gets the opened call
        keys(m, false, "", R.id.ButtonSin, "sin(");
        keys(m, false, "3+", R.id.ButtonLn, "3+ln(");
        // a two-argument function shows its syntax hint while the input is unchanged
        keys(m, false, "5", R.id.ButtonNcR, "nCr(5, ");
        // The syntax line shows the input so far, then the function's argument pattern.
        assertEquals("nCr(5,    nCr(n, k)", text(m, R.id.syntax));
        // a selection alone goes into the call; x² puts it in parentheses
        type(m, "1+30").setSelection(2, 4);
        // The selection from 2 to 4 is "30", so only that part goes into the call.
        press(m, R.id.ButtonSin);
        assertEquals("1+sin(30)", text(m, R.id.input));
        type(m, "1+30").setSelection(2, 4);
        press(m, R.id.ButtonPow2);
        assertEquals("1+(30)^2", text(m, R.id.input));
    }

    @Test
    public void longPressGivesEachKeysAlternative() {
        for (int gui : SCIENTIFIC) {
            MainActivity m = startMain(gui);
            keys(m, true, "2", ALTERNATIVES);
            // These four keys swap in pairs on a long press: log2 with 2^( ), and the cube root
            // with the cube.
            keys(m, true, "2", R.id.ButtonLg2, "2^(2)", R.id.ButtonSqrt3, "2^3", R.id.ButtonPow3, "sqrt3(2)", R.id.Button2X, "log2(2)");
            // Pi, Ans and Var open dialogs on a long press instead of inserting text.
            m.findViewById(R.id.ButtonPi).performLongClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof ConstantsDialog);
            m.findViewById(R.id.ButtonAns).performLongClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof HistoryDialog);
            m.findViewById(R.id.ButtonVar).performLongClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof VariablesDialog);
        }
    }

    @Test
    public void secondModeGivesTheAlternativesUntilPressedAgainOrAnEmptyInputIsCleared() {
        for (int gui : SCIENTIFIC) {
            MainActivity m = startMain(gui);
            // 2nd is turned on once and stays on through the whole ALTERNATIVES table.
            press(m, R.id.Button2nd);
            keys(m, false, "2", ALTERNATIVES);
            // keys without a second function keep their own
            keys(m, false, "2", R.id.ButtonPlus, "2+", R.id.Button7, "27");
            // In 2nd mode a tap on pi opens the constants dialog, as its long press does.
            m.findViewById(R.id.ButtonPi).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof ConstantsDialog);
            press(m, R.id.Button2nd);
            // A second press turns 2nd off, and sin gives sin again.
            keys(m, false, "2", R.id.ButtonSin, "sin(2)");
            // a clear that empties the input keeps 2nd; the one on the empty input leaves it
            press(m, R.id.Button2nd, R.id.ButtonClear);
            keys(m, false, "", R.id.ButtonSin, "asin(");
            // The first clear empties "asin(", and the second, on the now empty input, ends 2nd
            // mode.
            press(m, R.id.ButtonClear, R.id.ButtonClear);
            keys(m, false, "", R.id.ButtonSin, "sin(");
        }
    }

    @Test
    public void signKeyTogglesTheSignOfTheNumberLeftOfTheCursor() {
        MainActivity m = startMain(LAND);
        // On an empty input the sign key inserts a lone minus.
        keys(m, false, "", R.id.ButtonSign, "-");
        keys(m, false, "45", R.id.ButtonSign, "-45");
        // The sign goes on the number after the operator, giving "2*-5", and a second press takes
        // it off again.
        keys(m, false, "2*5", R.id.ButtonSign, "2*-5");
        keys(m, false, "2*-5", R.id.ButtonSign, "2*5");
        type(m, "-3").setSelection(0);
        press(m, R.id.ButtonSign);
        // With the cursor at the start of "-3", the minus is still removed.
        assertEquals("3", text(m, R.id.input));
    }

    @Test
    public void backUndoesKeysThenDeletesTheCharacterBeforeTheCursor() {
        MainActivity m = startMain(LAND);
        // The whole "sin(" is one undo step, so one back removes it.
        press(m, R.id.Button1, R.id.Button2, R.id.ButtonPlus, R.id.ButtonSin, R.id.ButtonBack);
        assertEquals("12+", text(m, R.id.input));
        press(m, R.id.ButtonBack, R.id.ButtonBack);
        // Two more backs undo the plus and the 2, leaving "1"; the next back empties the input.
        assertEquals("1", text(m, R.id.input));
        press(m, R.id.ButtonBack);
        // keyboard typing leaves no undo step
        type(m, "345").setSelection(2);
        // With the cursor after "34", back deletes the "4".
        press(m, R.id.ButtonBack);
        assertEquals("35", text(m, R.id.input));
        // a selection of more than one character is cleared
        type(m, "345").setSelection(0, 2);
        press(m, R.id.ButtonBack);
        // The selection from 0 to 2 is "34", so only the "5" is left.
        assertEquals("5", text(m, R.id.input));
    }

    @Test
    public void clearKeysEmptyInputAndPageOrRemoveTheSelection() {
        MainActivity m = startMain(LAND);
        // The clear key and the clear view go through the same checks.
        for (int clear : new int[] {R.id.ButtonClear, R.id.clear}) {
            type(m, "2+3");
            press(m, R.id.ButtonCalc, clear);
            assertEquals("", text(m, R.id.input));
            assertEquals("", page(m));
            // a clear cannot be undone
            press(m, R.id.ButtonBack);
            assertEquals("", text(m, R.id.input));
            type(m, "12345").setSelection(1, 3);
            press(m, clear);
            // The selection from 1 to 3 is "23".
            assertEquals("145", text(m, R.id.input));
        }
    }

    private static void touch(View key, int action, float x) {
        // Down time and event time are the same instant, and y is half the key's height, so only x
        // decides which half is touched.
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, key.getHeight() / 2f, 0));
    }

    @Test
    public void cursorKeyMovesLeftOnItsLeftHalfAndRightOnItsRightHalfRepeatingWhileHeld() {
        MainActivity m = startMain(LAND);
        EditText input = type(m, "123");
        View key = m.findViewById(R.id.ButtonLeft);
        // From the end of "123", a tap near the left edge moves the cursor from 3 to 2, and one
        // near the right edge moves it back to 3.
        touch(key, MotionEvent.ACTION_DOWN, 1);
        touch(key, MotionEvent.ACTION_UP, 1);
        assertEquals(2, input.getSelectionStart());
        touch(key, MotionEvent.ACTION_DOWN, key.getWidth() - 1);
        touch(key, MotionEvent.ACTION_UP, key.getWidth() - 1);
        assertEquals(3, input.getSelectionStart());
        touch(key, MotionEvent.ACTION_DOWN, 1);
        // Held for 500 ms of main-looper time, the left half moves the cursor two places, from 3
        // to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, input.getSelectionStart());
        touch(key, MotionEvent.ACTION_UP, 1);
        // After the release, another second of idle time moves nothing, so the repeat has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, input.getSelectionStart());
    }

    @Test
    public void previewRendersWhileTypingAndMarksOpenParentheses() {
        MainActivity m = startMain(LAND);
        press(m, R.id.Button1, R.id.ButtonPlus, R.id.ButtonParanL, R.id.Button2, R.id.ButtonMult, R.id.Button3);
        assertEquals("1+(2*3", text(m, R.id.input));
        // The preview drops the unclosed parenthesis and shows * as ×.
        assertEquals("1+2×3", page(m));
        // The close key is activated while a parenthesis is open, and closing it clears that mark.
        assertTrue(m.findViewById(R.id.ButtonParanR).isActivated());
        press(m, R.id.ButtonParanR);
        assertFalse(m.findViewById(R.id.ButtonParanR).isActivated());
        type(m, "1,5");
        // Outside brackets a comma is read as a decimal point, so "1,5" previews as 1.5.
        assertEquals("1.5", page(m));
        // in a vector the commas separate the elements
        type(m, "[1,2,3]");
        press(m, R.id.ButtonCalc);
        // The vector evaluates to its elements in parentheses, separated by ", ".
        assertEquals("(1, 2, 3)", text(m, R.id.input));
    }

    @Test
    public void equationsTypedWithBlanksAroundEqualsAndMinusAreSolvedTogether() {
        MainActivity m = startMain(LAND);
        // The two equations are separated by nothing but a space.
        type(m, "x + y = 3 x - y = 1");
        press(m, R.id.ButtonCalc);
        // They are joined into one solve call, whose result is x = 2 and y = 1: 2 + 1 = 3 and 2 -
        // 1 = 1.
        assertTrue(page(m), page(m).startsWith("solve(x+y = 3, x-y = 1)") && page(m).contains("{x = 2}y = 1"));
    }

    @Test
    public void equalsShowsInputFractionAndResultAndKeepsTheAnswer() {
        MainActivity m = startMain(LAND);
        press(m, R.id.Button1, R.id.ButtonDiv, R.id.Button4, R.id.ButtonPlus, R.id.Button1, R.id.ButtonDiv, R.id.Button2,
                R.id.ButtonCalc);
        // The page text runs the rendered parts together: 1/4 + 1/2, the fraction 3/4, then 0.75.
        assertEquals("1 4+1 2= 3 4= 0.75", page(m));
        assertEquals("0.75", text(m, R.id.input));
        // Entry 0 is the latest evaluation, holding the input as typed and its result.
        assertArrayEquals(new String[] {"1/4+1/2", "0.75"}, m.historyStore.getEntry(0));
        // Ans brings the answer back; a result with no fraction form shows input = result
        press(m, R.id.ButtonClear, R.id.ButtonAns, R.id.ButtonMult, R.id.Button4, R.id.ButtonCalc);
        // 0.75 × 4 = 3 has no fraction form, so only one "=" appears.
        assertEquals("0.75×4= 3", page(m));
        assertEquals("3", text(m, R.id.input));
        assertArrayEquals(new String[] {"0.75*4", "3"}, m.historyStore.getEntry(0));
        // the answer is saved with the history on pause and is there for Ans at the next start
        m.onPause();
        // A new activity on the same layout, started after onPause, gets the stored answer for
        // Ans.
        MainActivity again = startMain(LAND);
        press(again, R.id.ButtonAns);
        assertEquals("3", text(again, R.id.input));
    }

    @Test
    public void enterOnTheInputEvaluatesOncePerPress() {
        MainActivity m = startMain(LAND);
        EditText input = type(m, "2*3");
        // The key down and the key up of one press are dispatched separately, with a settle after
        // each so each one is handled.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle(m);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle(m);
        assertEquals("6", text(m, R.id.input));
        assertEquals("2×3= 6", page(m));
        // A single history entry shows the pair counted as one evaluation.
        assertEquals(1, m.historyStore.size());
    }

    @Test
    public void anErrorShowsTheErrorPageAndKeepsInputAnswerAndHistory() {
        MainActivity m = startMain(LAND);
        // The first = makes 5 the answer, then "/0" is appended to it.
        press(m, R.id.Button5, R.id.ButtonCalc, R.id.ButtonDiv, R.id.Button0, R.id.ButtonCalc);
        assertEquals("5/0", text(m, R.id.input));
        assertEquals("5 0Error: DivByZero", page(m));
        // The failed 5/0 leaves the answer and the history as the first = left them.
        assertEquals("5", m.lastAnswer);
        assertEquals(1, m.historyStore.size());
    }

    @Test
    public void customAttributeIdsAreTheOnesResourceIdsHardCodes() {
        // ResourceIds holds the attribute ids as fixed arrays, so an attribute added, removed or
        // reordered in R.attr shows up here as a mismatch.
        assertArrayEquals(new int[] {R.attr.text2, R.attr.text2_top, R.attr.ins, R.attr.ins2, R.attr.desc2, R.attr.desc,
                R.attr.cmd, R.attr.cmd2, R.attr.hide2, R.attr.type}, ResourceIds.com_veltarix_web20calc_free_btn);
        assertArrayEquals(new int[] {R.attr.cols, R.attr.rows, R.attr.showrows}, ResourceIds.com_veltarix_web20calc_free_scrollview);
    }

    @Test
    public void keyFacesAndThePadFollowTheSizeTheyAreGiven() {
        MainActivity m = startMain(LAND);
        // a narrower key at the same height draws its face at the new width
        Btn key = (Btn) m.findViewById(R.id.Button7);
        int w = key.getWidth(), h = key.getHeight();
        // layout is called directly with half the width and the same height, as a parent would for
        // a narrower slot.
        key.layout(0, 0, w / 2, h);
        // Both rectangles the key draws must end inside the new width, so they were computed again
        // for it.
        assertTrue(key.buttonRect.right < w / 2f && key.innerRect.right < w / 2f);
        // a lower screen (the keyboard opens) hides the pad, also when measured again at that height
        View pad = m.findViewById(R.id.cmds);
        MainLayout layout = (MainLayout) pad.getParent();
        int width = layout.getWidth(), height = layout.getHeight();
        // The lower height is measured twice, so the pad must stay gone on a second measure at the
        // same size; the last pass, at full height, brings it back.
        for (int lower : new int[] {height - 200, height - 200, height}) {
            // forceLayout makes measure run again instead of reusing the last result for the same
            // specs.
            layout.forceLayout();
            layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(lower, View.MeasureSpec.EXACTLY));
            assertEquals(lower == height ? View.VISIBLE : View.GONE, pad.getVisibility());
        }
    }

    @Test
    public void evaluationKeepsGivingResultsAfterManyEvaluations() {
        MainActivity m = startMain(LAND);
        press(m, R.id.ButtonMat4, R.id.ButtonCalc);
        String identity = page(m);
        assertFalse(identity.contains("Error"));
        // each evaluation of the 4×4 matrix counts 17 against the settings' loop limit of 1000
        for (int i = 0; i < 80; i++)
            press(m, R.id.ButtonCalc);
        // 81 evaluations at 17 each would come to 1377, over the limit of 1000, so an unchanged
        // page shows the count does not add up across evaluations.
        assertEquals(identity, page(m));
    }
}
