/*
 * Drives MainActivity under Robolectric on the programmer and unit-converter layouts, pressing
 * keys through the AppTestSupport helpers and reading back the input field, the result page and
 * each key's mode. The programmer tests trace how the 0x and 0b prefix keys switch groups of keys
 * on and off, and how the bitwise and base keys build and evaluate expressions. The unit tests
 * pick a category from the list, choose units in the two spinners and read the converted number.
 * Every test starts a fresh activity, and every spinner change goes through select so that its
 * listener has run before anything is read.
 */
package com.veltarix.web20calc_free;

import static com.veltarix.web20calc_free.AppTestSupport.longPress;
import static com.veltarix.web20calc_free.AppTestSupport.page;
import static com.veltarix.web20calc_free.AppTestSupport.press;
import static com.veltarix.web20calc_free.AppTestSupport.settle;
import static com.veltarix.web20calc_free.AppTestSupport.startMain;
import static com.veltarix.web20calc_free.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The programmer and unit-converter screens, through MainActivity on their layouts. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammerUnitTest {

    /**
     * Only the six letter keys, for checks that leave out the prefix and dot keys that HEX_KEYS
     * adds.
     */
    private static final int[] HEX_DIGITS = {R.id.ButtonHexA, R.id.ButtonHexB, R.id.ButtonHexC, R.id.ButtonHexD,
            R.id.ButtonHexE, R.id.ButtonHexF};
    /**
     * Keys whose mode flips together when a hex literal starts or ends: the letters, then 0x, then
     * the dot; modes reads them in this order, so each expected digit string follows it.
     */
    private static final int[] HEX_KEYS = {R.id.ButtonHexA, R.id.ButtonHexB, R.id.ButtonHexC, R.id.ButtonHexD,
            R.id.ButtonHexE, R.id.ButtonHexF, R.id.Button0X, R.id.ButtonDot};
    /**
     * Keys a binary literal switches: the digits 2 to 9, which cannot occur in one, then 0b and
     * the dot.
     */
    private static final int[] BIN_KEYS = {R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5, R.id.Button6,
            R.id.Button7, R.id.Button8, R.id.Button9, R.id.Button0b, R.id.ButtonDot};
    /**
     * A test that loops over these runs once on the landscape and once on the portrait programmer
     * layout.
     */
    private static final int[] PROG = {R.layout.activity_main_prog_land, R.layout.activity_main_prog_port};
    private static final int[] UNIT = {R.layout.activity_main_unit_land, R.layout.activity_main_unit_port};
    /** In the order of the category list (string allunittypes). */
    private static final int[] UNIT_ARRAYS = {R.array.unittype_area, R.array.unittype_bits, R.array.unittype_density,
            R.array.unittype_energy, R.array.unittype_force, R.array.unittype_inertia, R.array.unittype_length,
            R.array.unittype_power, R.array.unittype_speed, R.array.unittype_time};

    // Robolectric's own spinner selection also calls the listener at once, before the spinner's
    // layout calls it again; the real one calls it once, as a device does.
    @Before
    public void realSpinnerSelection() {
        // Set before each test, so the spinners MainActivity builds at start already see it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Cleared afterwards, so the property does not carry into other test classes that expect
     * Robolectric's default.
     */
    @After
    public void shadowSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The modes (Btn.mode) of the keys, one digit each. */
    private static String modes(MainActivity m, int[] ids) {
        // Each key's mode is appended as it stands, so "11111111" means every listed key has mode
        // 1; an id whose view is not a Btn fails with a ClassCastException.
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(((Btn) m.findViewById(id)).mode);
        return s.toString();
    }

    private static void select(MainActivity m, int spinner, int position) {
        ((Spinner) m.findViewById(spinner)).setSelection(position);
        // Settling lets the selection listener run, so the input already holds the converted value
        // when the caller reads it.
        settle(m);
    }

    @Test
    public void hexKeyStartsAHexLiteralWithTheHexKeysOnAndTheDotOff() {
        for (int layout : PROG) {
            MainActivity m = startMain(layout);
            // 1 followed by 0x gives "1+0x": a hex prefix after a number gets a "+" in front of
            // it.
            press(m, R.id.Button1, R.id.Button0X);
            assertEquals("1+0x", text(m, R.id.input));
            assertEquals("11111111", modes(m, HEX_KEYS));
            // The dot is off inside a hex literal and inserts nothing, so the input goes straight
            // from 0x to 0xff.
            press(m, R.id.ButtonDot, R.id.ButtonHexF, R.id.ButtonHexF);
            assertEquals("1+0xff", text(m, R.id.input));
            assertEquals("11111111", modes(m, HEX_KEYS));
            // the operator switches the hex keys off, and they insert nothing then
            press(m, R.id.ButtonPlus, R.id.ButtonHexA, R.id.Button1);
            assertEquals("1+0xff+1", text(m, R.id.input));
            assertEquals("00000000", modes(m, HEX_KEYS));
            press(m, R.id.ButtonCalc);
            // 1 + 0xff + 1 is 1 + 255 + 1 = 257, shown in decimal.
            assertEquals("257", text(m, R.id.input));
            assertTrue(page(m), page(m).endsWith("= 257"));
        }
    }

    @Test
    public void binaryKeyStartsABinaryLiteralWithTwoToNineAndTheDotOff() {
        for (int layout : PROG) {
            MainActivity m = startMain(layout);
            press(m, R.id.Button0b);
            assertEquals("0b", text(m, R.id.input));
            // After 0b every binary-switched key has mode 1, while the hex letters stay at 0.
            assertEquals("1111111111", modes(m, BIN_KEYS));
            assertEquals("000000", modes(m, HEX_DIGITS));
            // 2, 9 and the dot are off inside the binary literal and insert nothing, so only the
            // two 1s arrive and the literal is 0b11.
            press(m, R.id.Button2, R.id.Button9, R.id.ButtonDot, R.id.Button1, R.id.Button1, R.id.ButtonMult);
            // the operator switches the digits back on
            assertEquals("0b11*", text(m, R.id.input));
            assertEquals("0000000000", modes(m, BIN_KEYS));
            press(m, R.id.Button3, R.id.ButtonCalc);
            // 0b11 is 3, so 0b11*3 is 9.
            assertEquals("9", text(m, R.id.input));
            assertTrue(page(m), page(m).endsWith("= 9"));
        }
    }

    @Test
    public void prefixKeysSwitchBackWhenPressedAgainAndADanglingPrefixIsDropped() {
        MainActivity m = startMain(R.layout.activity_main_prog_land);
        // A second 0x ends the literal again and leaves every hex key at mode 0, while the
        // dangling "0x" stays in the input.
        press(m, R.id.Button1, R.id.Button2, R.id.Button0X, R.id.Button0X);
        assertEquals("00000000", modes(m, HEX_KEYS));
        // 0b drops the dangling 0x and needs no "+" after the "+" that 0x put in
        press(m, R.id.Button0b);
        assertEquals("12+0b", text(m, R.id.input));
        assertEquals("1111111111", modes(m, BIN_KEYS));
        press(m, R.id.Button0b);
        assertEquals("0000000000", modes(m, BIN_KEYS));
        // a hex digit before the cursor gets a "+" before 0b, and 0b switches the hex keys off
        press(m, R.id.Button1, R.id.ButtonMult, R.id.Button0X, R.id.ButtonHexA, R.id.Button0b);
        assertEquals("12+0b1*0xa+0b", text(m, R.id.input));
        assertEquals("000000", modes(m, HEX_DIGITS));
        assertEquals("1111111111", modes(m, BIN_KEYS));
        // 12 + 0b1 * 0xa + 0b1 is 12 + 1*10 + 1 = 23.
        press(m, R.id.Button1, R.id.ButtonCalc);
        assertEquals("23", text(m, R.id.input));

        // evaluating with a dangling prefix drops it too
        press(m, R.id.ButtonClear, R.id.Button1, R.id.Button2, R.id.Button0X, R.id.ButtonCalc);
        // The "+" that 0x put in stays, so "12+" is what is left.
        assertEquals("12+", text(m, R.id.input));
        assertEquals("00000000", modes(m, HEX_KEYS));
    }

    @Test
    public void bitwiseKeysInsertOperatorsTheEngineEvaluates() {
        MainActivity m = startMain(R.layout.activity_main_prog_port);
        int[] keys = {R.id.ButtonAnd, R.id.ButtonOr, R.id.ButtonXor, R.id.ButtonLsh, R.id.ButtonRsh, R.id.ButtonRol,
                R.id.ButtonRor};
        String[] inputs = {"6 and 3", "6 or 3", "6 xor 3", "6 lsh 3", "6 rsh 1", "6 rol 3", "6 ror 3"};
        // The rotations act as 32 bits wide: 6 ror 3 moves the low bits 110 to the top, giving 11
        // followed by 30 zeros, which read unsigned is 3221225472; 6 rol 3 pushes no set bit past
        // the top, so it equals 6 lsh 3 = 48.
        String[] results = {"2", "7", "5", "48", "3", "48", "3221225472"};
        for (int i = 0; i < keys.length; i++) {
            // Only the shift-right case, index 4, takes 1 as its right operand, so 6 rsh 1 = 3;
            // every other operator gets 3.
            press(m, R.id.ButtonClear, R.id.Button6, keys[i], i == 4 ? R.id.Button1 : R.id.Button3);
            assertEquals(inputs[i], text(m, R.id.input));
            press(m, R.id.ButtonCalc);
            // The input string is the failure message, so a failure names the operator that went
            // wrong.
            assertEquals(inputs[i], results[i], text(m, R.id.input));
        }
        press(m, R.id.ButtonClear, R.id.Button6, R.id.ButtonNot);
        assertEquals("not(6)", text(m, R.id.input));
        press(m, R.id.ButtonCalc);
        // not flips every bit of 6, which read as a signed two's-complement value is -7.
        assertEquals("-7", text(m, R.id.input));
        // a long press on the division key gives the modulo operator
        press(m, R.id.ButtonClear, R.id.Button7);
        longPress(m, R.id.ButtonDiv);
        press(m, R.id.Button3);
        assertEquals("7 mod 3", text(m, R.id.input));
        press(m, R.id.ButtonCalc);
        // 7 mod 3 leaves 1.
        assertEquals("1", text(m, R.id.input));
    }

    @Test
    public void hexBinAndDecKeysConvertTheInputAndEvaluateIt() {
        MainActivity m = startMain(R.layout.activity_main_prog_land);
        // 255 goes to hex as 0xFF, then to binary as eight ones, then back to 255.
        press(m, R.id.Button2, R.id.Button5, R.id.Button5, R.id.ButtonCalcHex);
        assertEquals("0xFF", text(m, R.id.input));
        assertTrue(page(m), page(m).startsWith("255 in hex="));
        press(m, R.id.ButtonCalcBin);
        assertEquals("0b11111111", text(m, R.id.input));
        press(m, R.id.ButtonCalcDec);
        assertEquals("255", text(m, R.id.input));
        assertTrue(page(m), page(m).endsWith("= 255"));

        // a decimal input gets no " in dec"; an empty one is evaluated as it is
        press(m, R.id.Button0X, R.id.ButtonHexA, R.id.ButtonCalcDec);
        // 0x after 255 starts a new literal behind a "+", so the input becomes 255+0xa, and 255 +
        // 10 = 265.
        assertEquals("265", text(m, R.id.input));
        press(m, R.id.ButtonCalcDec);
        assertEquals("265", text(m, R.id.input));
        // The page starts with a plain "265=" because the input was already decimal.
        assertTrue(page(m), page(m).startsWith("265="));
        press(m, R.id.ButtonClear, R.id.ButtonCalcHex);
        // An empty input stays empty after the hex key.
        assertEquals("", text(m, R.id.input));
        // a decimal number with a conversion suffix is evaluated without the suffix
        ((EditText) m.findViewById(R.id.input)).setText("255 in hex");
        // The text was set directly, not through the keys, so the suffix reaches the dec key as
        // typed text.
        press(m, R.id.ButtonCalcDec);
        assertEquals("255", text(m, R.id.input));
        assertTrue(page(m), page(m).startsWith("255="));
    }

    @Test
    public void categoryListFillsBothSpinnersFromItsArray() {
        MainActivity m = startMain(R.layout.activity_main_unit_land);
        ListView list = m.findViewById(R.id.main_unit_allunittypes);
        // The names come from one string split at "|", and index i pairs with UNIT_ARRAYS[i], so
        // the list order and the array order must match.
        String[] names = m.getString(R.string.allunittypes).split("\\|");
        assertEquals(names.length, list.getCount());
        assertEquals("Area", list.getItemAtPosition(0));
        for (int i = 0; i < UNIT_ARRAYS.length; i++) {
            // A click with a null view still reaches the list's item listener, which fills both
            // spinners with the category's units.
            list.performItemClick(null, i, i);
            settle(m);
            String[] units = m.getResources().getStringArray(UNIT_ARRAYS[i]);
            // Both spinners are compared with the same resource array, item by item, so the two
            // must hold the same units in the same order.
            assertArrayEquals(names[i], units, items(((Spinner) m.findViewById(R.id.unittype)).getAdapter()));
            assertArrayEquals(names[i], units, items(((Spinner) m.findViewById(R.id.unittype1)).getAdapter()));
        }
    }

    private static String[] items(Adapter a) {
        String[] s = new String[a.getCount()];
        // Each item is turned into a string with toString, so the comparison works whatever type
        // the adapter holds.
        for (int i = 0; i < s.length; i++) s[i] = a.getItem(i).toString();
        return s;
    }

    @Test
    public void typedNumberIsConvertedBetweenTheChosenUnits() {
        for (int layout : UNIT) {
            MainActivity m = startMain(layout);
            // Both spinners must have been laid out with a non-zero width and height on each unit
            // layout.
            for (int id : new int[] {R.id.unittype, R.id.unittype1})
                assertTrue(m.findViewById(id).getWidth() > 0 && m.findViewById(id).getHeight() > 0);
            // metre to foot; changing a spinner converts at once
            press(m, R.id.Button5);
            // Position 11 of the target spinner is the foot, as the "[ft]" in the result shows; 5
            // m over 0.3048 m per foot gives 16.4041994750656168.
            select(m, R.id.unittype1, 11);
            assertEquals("16.4041994750656168[ft]", text(m, R.id.input));
            assertTrue(page(m), page(m).startsWith("5m in ft=") && page(m).endsWith("= 16.4041994750656168ft"));
            // and so does "=" on a new number
            press(m, R.id.ButtonClear, R.id.Button2, R.id.ButtonCalc);
            // The target spinner keeps its choice through the clear, so 2 m comes out as
            // 6.5616797900262467 ft.
            assertEquals("6.5616797900262467[ft]", text(m, R.id.input));
        }
    }

    @Test
    public void emptyInputGivesNoConversion() {
        MainActivity m = startMain(R.layout.activity_main_unit_port);
        // The page is recorded first, so the test can show that an empty input leaves it
        // untouched.
        String before = page(m);
        select(m, R.id.unittype1, 11);
        press(m, R.id.ButtonCalc);
        assertEquals("", text(m, R.id.input));
        assertEquals(before, page(m));
    }

    @Test
    public void everyUnitOfEveryCategoryConvertsToTheCategorysFirstUnit() {
        MainActivity m = startMain(R.layout.activity_main_unit_land);
        ListView list = m.findViewById(R.id.main_unit_allunittypes);
        for (int i = 0; i < UNIT_ARRAYS.length; i++) {
            list.performItemClick(null, i, i);
            settle(m);
            String[] units = m.getResources().getStringArray(UNIT_ARRAYS[i]);
            String unit = null;
            for (int j = 0; j < units.length; j++) {
                press(m, R.id.ButtonClear);
                // The source spinner walks through every unit while the target stays at the
                // category's first unit, so every unit converts into the same one.
                select(m, R.id.unittype, j);
                select(m, R.id.unittype1, 0);
                press(m, R.id.Button1, R.id.ButtonCalc);
                String result = text(m, R.id.input);
                // 1 of the first unit is itself; every other is a number of it
                if (j == 0) unit = result.substring(1);
                // For the first unit the result is "1[...]", and dropping the leading "1" keeps
                // the bracketed unit; every later result must be only digits and dots followed by
                // that same bracket, so a sign or an exponent would fail the pattern.
                assertTrue(units[j] + " -> " + result, result.matches("[0-9.]+\\[.+\\]") && result.endsWith(unit));
            }
        }
    }
}
