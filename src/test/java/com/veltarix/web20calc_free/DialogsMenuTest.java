/*
 * Drives the real MainActivity under Robolectric and checks its dialogs, its options menu and its
 * topbar buttons. The helpers write the "MyGuiSettings" preferences before the activity is built,
 * so each test starts with a known layout and with the EULA already answered. Menu actions pass
 * through a MenuBuilder that onCreatePanelMenu fills, and then through onMenuItemSelected, just as
 * the options panel does. The tests read dialogs with ShadowDialog.getLatestDialog. Preferences
 * and history.txt outlast a restart within one test, so a restart check only holds once the old
 * activity has been taken through pause.
 */
package com.veltarix.web20calc_free;

import static com.veltarix.web20calc_free.AppTestSupport.longPress;
import static com.veltarix.web20calc_free.AppTestSupport.press;
import static com.veltarix.web20calc_free.AppTestSupport.settle;
import static com.veltarix.web20calc_free.AppTestSupport.startMain;
import static com.veltarix.web20calc_free.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's dialogs, options menu and topbar, through the real activity. */
@RunWith(RobolectricTestRunner.class)
public class DialogsMenuTest {

    /**
     * Opens a preferences file by name in private mode, the same store the activity reads and
     * writes, so a test can seed values before a start and check them after an action.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Like startMain, keeping the controller for pause, restart and recreate. */
    private static ActivityController<MainActivity> launch(int gui) {
        // Accepting the EULA up front keeps its dialog from holding back evaluation (see the EULA
        // test), and "gui" picks the layout. commit writes at once, so both values are in place
        // before restart builds the activity.
        prefs("MyGuiSettings").edit().putBoolean("eulaaccepted", true).putInt("gui", gui).commit();
        return restart(null);
    }

    /** A new start of the app, after the given one (if any) has gone away. */
    private static ActivityController<MainActivity> restart(ActivityController<MainActivity> c) {
        // The old activity goes through pause first, so whatever it stores on pause (history.txt,
        // the graph range) is written before the new instance loads it.
        if (c != null) c.pause().stop().destroy();
        // setup runs the create, start and resume steps. The activity is then settled, so pending
        // main-thread work has run before the test looks at it.
        c = Robolectric.buildActivity(MainActivity.class).setup();
        settle(c.get());
        return c;
    }

    /** The options menu as the framework builds it for the activity. */
    private static Menu menu(MainActivity m) {
        // A new menu is built on each call, so it shows what the activity sets up when the menu is
        // created. An item kept from it is changed in place by select, as the degree test relies
        // on.
        Menu menu = new MenuBuilder(m);
        m.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private static void select(MainActivity m, MenuItem item) {
        // Passing the feature id as the options panel routes the item to the same handler the menu
        // and the action bar use.
        m.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        settle(m);
    }

    private static void select(MainActivity m, int id) {
        // The item is looked up in a freshly built menu. An id that is not in that menu gives null
        // here.
        select(m, menu(m).findItem(id));
    }

    private static void calc(MainActivity m, int... keys) {
        // Clearing first makes each expression start from an empty input. ButtonCalc then
        // evaluates it, which also adds an input/result entry to the history.
        press(m, R.id.ButtonClear);
        press(m, keys);
        press(m, R.id.ButtonCalc);
    }

    /** Evaluates 1+2 and 2*3, then types 7. */
    private static void twoEntriesThen7(MainActivity m) {
        // Afterwards the history holds "2*3" (newest) and "1+2", and the input shows the typed
        // "7", which the history tests step away from and back to.
        calc(m, R.id.Button1, R.id.ButtonPlus, R.id.Button2);
        calc(m, R.id.Button2, R.id.ButtonMult, R.id.Button3);
        press(m, R.id.ButtonClear, R.id.Button7);
    }

    /** The rows of a dialog's list, "title|subtitle" for two-line rows. */
    private static List<String> rows(Dialog d, int listId) {
        // Two-line rows come from the adapter as Maps and are joined as "title|subtitle", e.g.
        // "2*3 |6" in Input mode or "6|2*3" in Result mode. Single-line rows such as the variable
        // "x" use toString.
        ListView lv = d.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object row = lv.getAdapter().getItem(i);
            rows.add(row instanceof Map ? ((Map<?, ?>) row).get("title") + "|" + ((Map<?, ?>) row).get("subtitle") : row.toString());
        }
        return rows;
    }

    private static void tap(Dialog d, int listId, int position) {
        // Idling before the click lets the list finish pending layout. Idling after it lets the
        // click's handlers (dismissing the dialog, inserting text) run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) d.findViewById(listId)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyDialogOpensFromButtonMenuAndLongAnsKeepsItsModeAndInsertsTheTappedRow() {
        ActivityController<MainActivity> c = launch(R.layout.activity_main_land);
        MainActivity m = c.get();
        twoEntriesThen7(m);
        // The history button opens the dialog with the newest entry first, which is why position 1
        // below is "1+2".
        press(m, R.id.button_history);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof HistoryDialog && d.isShowing());
        assertEquals("History", shadowOf(d).getTitle());
        assertEquals(Arrays.asList("2*3 |6", "1+2 |3"), rows(d, R.id.listView1));
        // in Input mode a row replaces the input with its input
        tap(d, R.id.listView1, 1);
        assertFalse(d.isShowing());
        assertEquals("1+2", text(m, R.id.input));

        select(m, R.id.menu_history);
        d = ShadowDialog.getLatestDialog();
        // Clicking the radio button stores USERESULT at once and turns every row into result
        // first, input second.
        d.findViewById(R.id.radioButton_res).performClick();
        assertTrue(prefs("MyHistorySettings").getBoolean("USERESULT", false));
        assertEquals(Arrays.asList("6|2*3", "3|1+2"), rows(d, R.id.listView1));
        // in Result mode a row appends its result
        tap(d, R.id.listView1, 0);
        // The input is "1+2" from the earlier tap, and the result "6" of row 0 is appended to it,
        // giving "1+26".
        assertEquals("1+26", text(m, R.id.input));

        // the mode and the entries are kept across a restart (history.txt, written on pause)
        c = restart(c);
        m = c.get();
        // A long press on Ans opens the same history dialog, now restored in Result mode from the
        // preferences.
        longPress(m, R.id.ButtonAns);
        d = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) d.findViewById(R.id.radioButton_res)).isChecked());
        assertEquals(Arrays.asList("6|2*3", "3|1+2"), rows(d, R.id.listView1));
        d.findViewById(R.id.radioButton_inp).performClick();
        assertFalse(prefs("MyHistorySettings").getBoolean("USERESULT", true));
        assertEquals("2*3 |6", rows(d, R.id.listView1).get(0));
        // Cancel only closes the dialog. The input is not touched.
        d.findViewById(R.id.buttonCancel).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void historyUpAndDownStepThroughTheEntriesAndBackToTheTypedText() {
        MainActivity m = startMain(R.layout.activity_main_land);
        twoEntriesThen7(m);
        // The button and the menu item step the same way, starting from the typed "7": down goes
        // to the newest entry "2*3", then to the older "1+2".
        press(m, R.id.button_history_down);
        assertEquals("2*3", text(m, R.id.input));
        select(m, R.id.menu_history_down);
        assertEquals("1+2", text(m, R.id.input));
        // past the oldest entry nothing changes
        press(m, R.id.button_history_down);
        assertEquals("1+2", text(m, R.id.input));
        press(m, R.id.button_history_up);
        assertEquals("2*3", text(m, R.id.input));
        select(m, R.id.menu_history_up);
        // Going up past the newest entry brings back the text typed before stepping, "7".
        assertEquals("7", text(m, R.id.input));
    }

    @Test
    public void historyStoreKeepsTheNewest23WithoutRepeatsAndRoundTripsItsFile() {
        MainActivity m = startMain(R.layout.activity_main_land);
        HistoryStore s = new HistoryStore(m);
        // Twenty-five adds under a cap of 23 drop "1+0" and "2+0", so the oldest entry left, at
        // getEntries() index 0, is "3+0".
        for (int i = 1; i <= 25; i++) s.addInputAndResult(i + "+0", Integer.toString(i));
        assertEquals(23, s.size());
        assertEquals("3+0", s.getEntries().get(0)[0]);
        // As the later asserts show, a second "25+0" with a different result is not stored, while
        // the spaced input is stored as the one-element entry "23". The 2001-character input
        // leaves entry 0 unchanged.
        s.addInputAndResult("25+0", "other");
        s.addInput(" 2@3 ");
        s.addInput(new String(new char[2001]).replace('\0', '1'));
        assertEquals(23, s.size());
        assertArrayEquals(new String[] {"23"}, s.getEntry(0));
        assertArrayEquals(new String[] {"25+0", "25"}, s.getEntry(1));
        // The newest entry holds an input only, so there is no last result.
        assertNull(s.peekLastResult());
        s.save();
        HistoryStore t = new HistoryStore(m);
        t.load();
        assertEquals(23, t.size());
        // Each entry matches element by element after save and load, including the one-element
        // entry.
        for (int i = 0; i < 23; i++) assertArrayEquals(s.getEntry(i), t.getEntry(i));
        m.deleteFile("history.txt");
        // Once the file is gone, load leaves the store empty instead of keeping the entries it
        // held before.
        t.load();
        assertEquals(0, t.size());
    }

    @Test
    public void constantsDialogListsTheTableFiltersAndAppendsTheValueWithoutItsUnit() {
        MainActivity m = startMain(R.layout.activity_main_land);
        // "2*" is typed first so that the picked value is seen being appended, as "2*value".
        press(m, R.id.Button2, R.id.ButtonMult);
        longPress(m, R.id.ButtonPi);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ConstantsDialog && d.isShowing());
        assertEquals("Constants", shadowOf(d).getTitle());
        List<String> rows = rows(d, R.id.constants_listView);
        assertEquals(22, rows.size());
        // Rows with a unit show it after two spaces in brackets. Rows without one, like the
        // fine-structure constant, show the bare value.
        assertEquals("speed of light in vacuum|299792458  [m s^-1]", rows.get(0));
        assertTrue(rows.contains("fine-structure constant|7.2973525693e-3"));
        ((EditText) d.findViewById(R.id.constants_search)).setText(" PLANCK");
        assertEquals(Arrays.asList("Planck constant|6.62607015e-34  [J Hz^-1]", "reduced Planck constant|1.054571817e-34  [J s]"),
                rows(d, R.id.constants_listView));
        tap(d, R.id.constants_listView, 1);
        assertFalse(d.isShowing());
        // Only the number is inserted. The bracketed unit shown in the row is left out.
        assertEquals("2*1.054571817e-34", text(m, R.id.input));

        // it reopens, unfiltered, at the row picked last
        longPress(m, R.id.ButtonPi);
        d = ShadowDialog.getLatestDialog();
        // The main looper is idled so the list has scrolled to the stored row before its position
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = d.findViewById(R.id.constants_listView);
        // Filtered row 1 is stored as 4, its index in the full table, so the dialog reopens
        // unfiltered at that row.
        assertEquals(4, prefs("MyConstSettings").getInt("pos", 0));
        assertEquals(4, lv.getFirstVisiblePosition());
        d.findViewById(R.id.buttonCancel).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void variablesDialogAppendsTheTappedVariable() {
        MainActivity m = startMain(R.layout.activity_main_land);
        press(m, R.id.Button2, R.id.ButtonMult);
        longPress(m, R.id.ButtonVar);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof VariablesDialog && d.isShowing());
        assertEquals("Variables", shadowOf(d).getTitle());
        assertEquals(Arrays.asList("x"), rows(d, R.id.variables_listView));
        tap(d, R.id.variables_listView, 0);
        assertFalse(d.isShowing());
        // The variable's name is appended to "2*".
        assertEquals("2*x", text(m, R.id.input));
    }

    @Test
    public void aboutShowsLegalAndInfoAndUpgradeShowsPaidVersionNotReady() {
        MainActivity m = startMain(R.layout.activity_main_land);
        // The expected message is read from resources, so the check does not depend on the
        // string's wording.
        String notReady = m.getString(R.string.dialog_paidnotready);
        select(m, R.id.menu_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
        assertEquals("About", shadowOf(about).getTitle());
        assertTrue(((TextView) about.findViewById(R.id.legal_text)).getText().toString().startsWith("Terms of use"));
        assertTrue(((TextView) about.findViewById(R.id.info_text)).getText().toString().startsWith("Version 1.0 (free)"));
        // Upgrade closes the About dialog before it opens the "paid version not ready" alert.
        about.findViewById(R.id.buttonAboutUpgrade).performClick();
        assertFalse(about.isShowing());
        AlertDialog paid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(notReady, shadowOf(paid).getMessage());
        paid.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(m);
        assertFalse(paid.isShowing());

        // the action bar's home opens it too, and Close closes it
        shadowOf(m).clickMenuItem(android.R.id.home);
        about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
        about.findViewById(R.id.buttonAboutCancel).performClick();
        assertFalse(about.isShowing());

        MenuItem upgrade = menu(m).findItem(R.id.menu_upgrade);
        // The upgrade item is visible in this build and shows the same alert as the About dialog's
        // button.
        assertTrue(upgrade.isVisible());
        select(m, upgrade);
        assertEquals(notReady, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void eulaIsShownUntilAcceptedAndHoldsBackEvaluationAndGraph() {
        // Built without launch, so "eulaaccepted" is unset and the EULA alert comes up on start.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.dialog_eula), shadowOf(eula).getMessage());
        // Dismissing without answering leaves the EULA unaccepted. The input staying "1+1" below
        // shows that evaluation was held back.
        eula.dismiss();
        press(m, R.id.Button1, R.id.ButtonPlus, R.id.Button1, R.id.ButtonCalc);
        assertEquals("1+1", text(m, R.id.input));
        // each evaluation asks again; accepting is kept
        eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(m);
        // The positive button stores the acceptance, after which the same input evaluates to "2".
        assertTrue(prefs("MyGuiSettings").getBoolean("eulaaccepted", false));
        press(m, R.id.ButtonCalc);
        assertEquals("2", text(m, R.id.input));
        // The shadow is reset so that the null after the restart proves no EULA alert was shown.
        ShadowAlertDialog.reset();
        c = restart(c);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // not accepted, the graph screen does not open; declining closes the app
        prefs("MyGuiSettings").edit().putBoolean("eulaaccepted", false).putInt("gui", R.layout.activity_main_graph_land).commit();
        c = restart(c);
        m = c.get();
        press(m, R.id.ButtonVar, R.id.ButtonCalc);
        // With the EULA unaccepted, evaluating x on the graph screen starts no graph activity.
        assertNull(shadowOf(m).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(m);
        // Declining the EULA finishes the activity.
        assertTrue(m.isFinishing());
    }

    @Test
    public void degreeRadianToggleRetitlesIsKeptAndDecidesTheAngleUnit() {
        ActivityController<MainActivity> c = launch(R.layout.activity_main_land);
        MainActivity m = c.get();
        assertEquals("Deg (360°)", text(m, R.id.button_degrad));
        // In degree mode sin(90) evaluates to 1.
        calc(m, R.id.ButtonSin, R.id.Button9, R.id.Button0, R.id.ButtonParanR);
        assertEquals("1", text(m, R.id.input));
        press(m, R.id.button_degrad);
        assertEquals("Rad (2Pi)", text(m, R.id.button_degrad));
        // After the toggle, sin(Pi/2) evaluates to 1 in radian mode.
        calc(m, R.id.ButtonSin, R.id.ButtonPi, R.id.ButtonDiv, R.id.Button2, R.id.ButtonParanR);
        assertEquals("1", text(m, R.id.input));

        // The menu item's title names the current mode, like the button's text. Selecting it
        // toggles the mode and retitles the same item object.
        MenuItem deg = menu(m).findItem(R.id.menu_deg);
        assertEquals("Rad (2Pi)", deg.getTitle().toString());
        select(m, deg);
        assertEquals("Deg (360°)", deg.getTitle().toString());
        calc(m, R.id.ButtonSin, R.id.Button9, R.id.Button0, R.id.ButtonParanR);
        assertEquals("1", text(m, R.id.input));
        select(m, deg);
        assertEquals("Rad (2Pi)", deg.getTitle().toString());

        c = restart(c);
        // Rad, then Deg, then Rad again, so TRIGINRAD is stored as true, and the button and the
        // menu both show Rad after a restart.
        assertTrue(prefs("MyGuiSettings").getBoolean("TRIGINRAD", false));
        assertEquals("Rad (2Pi)", text(c.get(), R.id.button_degrad));
        assertEquals("Rad (2Pi)", menu(c.get()).findItem(R.id.menu_deg).getTitle().toString());
    }

    @Test
    public void calculatorTypeItemsSwitchLayoutInTheOrientationInUseAndAreKept() {
        ActivityController<MainActivity> c = launch(R.layout.activity_main_port);
        // Each row holds a menu item, the layout it should switch to in portrait, and a view id
        // that only that layout contains.
        int[][] steps = {
            {R.id.menu_calctype_prog, R.layout.activity_main_prog_port, R.id.ButtonHexA},
            {R.id.menu_calctype_unit, R.layout.activity_main_unit_port, R.id.main_unit_allunittypes},
            {R.id.menu_calctype_scientific, R.layout.activity_main_port, R.id.ButtonSin},
            {R.id.menu_calctype_graph, R.layout.activity_main_graph_port, R.id.input1},
        };
        for (int[] step : steps) {
            select(c.get(), step[0]);
            // layoutId is read from the current activity each time, because a switch may replace
            // the activity in the controller.
            assertEquals(step[1], c.get().layoutId);
            assertTrue(c.get().findViewById(step[2]) != null);
            assertTrue(menu(c.get()).findItem(step[0]).isChecked());
        }
        // the type in use changes nothing
        MainActivity m = c.get();
        // The graph type is already in use, so selecting it again keeps the same activity instance
        // instead of rebuilding it.
        select(m, R.id.menu_calctype_graph);
        assertSame(m, c.get());
        c = restart(c);
        assertEquals(R.layout.activity_main_graph_port, c.get().layoutId);

        c = launch(R.layout.activity_main_land);
        // From a landscape layout the same item picks the landscape variant, prog_land.
        select(c.get(), R.id.menu_calctype_prog);
        assertEquals(R.layout.activity_main_prog_land, c.get().layoutId);
    }

    @Test
    public void rotateSwitchesBetweenLandAndPortOfTheSameType() {
        ActivityController<MainActivity> c = launch(R.layout.activity_main_prog_land);
        MenuItem rotate = menu(c.get()).findItem(R.id.menu_rotate);
        // The rotate item is titled with the orientation it switches to, and selecting it sets the
        // requested orientation.
        assertEquals("Portrait", rotate.getTitle().toString());
        select(c.get(), rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, c.get().getRequestedOrientation());
        // the system recreates the activity in the new orientation
        c.recreate();
        // After recreation the activity keeps the calculator type and takes the port layout of
        // that type.
        assertEquals(R.layout.activity_main_prog_port, c.get().layoutId);
        rotate = menu(c.get()).findItem(R.id.menu_rotate);
        assertEquals("Landscape", rotate.getTitle().toString());
        select(c.get(), rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
        c.recreate();
        assertEquals(R.layout.activity_main_prog_land, c.get().layoutId);
    }
}
