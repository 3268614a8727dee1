/*
 * Each test plays the game the way a user would, through Phone, and checks what comes back by
 * reading the screens' own fields, such as options, cells, m_sTitle and m_nScroll, through
 * reflection. Before every test the running MIDlet is ended and the saved record stores are
 * deleted, so each test is a first start. Menus are walked by row label. Board rows map to store
 * names that the assertions pin down: "101" for Morning. Easy, "102" for Afternoon. Medium and
 * "103" for Evening. Hard. The helpers ticks and contains read the settings column and the painted
 * pixel colours.
 */
package com.obvovex.sudoku;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** One test a job of shared/JOBS.md, each through the MIDlet as MicroEmulator runs it. */
public class JobsTest {
    /**
     * Board "101", the first New Game row. Its cells[1][0] is a given 9 and the solution for
     * cells[0][0] is 6, and several tests rely on both.
     */
    private static final String BOARD = "Morning. Easy";
    /** Two words that do not fit on one line together, after a first word that fits. */
    private static final String LONG_WORDS = "Unfortunately, telecommunications infrastructure";

    /**
     * Runs before each test, so no saved board, setting or time carries over from the test before.
     */
    @Before
    public void firstStart() throws Exception {
        Phone.wipe();
    }

    @Test
    public void j01StartShowsTheSplashThenTheMainMenu() throws Exception {
        long started = System.currentTimeMillis();
        Phone phone = Phone.start();
        int[] splash = phone.paint();
        // Pure blue is the progress bar fill that SplashCanvas sets with setColor(0, 0, 255).
        assertTrue("progress bar", contains(splash, 0x0000FF));
        phone.await("OptionMenuCanvas");
        // The menu shows only after the 4000 ms splash task runs, and no key is pressed here, so
        // at least 3500 ms must pass; the bound is set below the delay.
        assertTrue(System.currentTimeMillis() - started >= 3500);
        assertEquals(asList("Play", "Board List", "Settings", "Instructions", "Get More", "Exit"), phone.rows());
    }

    @Test
    public void j02NewGameOpensTheChosenBoardWithItsProgress() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.choose("Play");
        assertEquals(asList("New Game"), phone.rows());
        phone.choose("New Game");
        phone.choose("Afternoon. Medium");
        assertEquals("102", phone.game("storeName"));
        // A digit entered and then menuCommand saves the board, so reopening it through New Game
        // must show the 1 in cells[0][0].
        phone.enter('1');
        phone.command("menuCommand");
        phone.openBoard("Afternoon. Medium");
        assertEquals(1, ((int[][]) phone.game("cells"))[0][0]);
    }

    @Test
    public void j03DigitsGoIntoEmptyCellsOnlyAndTheTimeTicks() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.openBoard(BOARD);
        int[][] cells = (int[][]) phone.game("cells");
        phone.enter('6');
        assertEquals(6, cells[0][0]);
        // cells is indexed [x][y], so one RIGHT moves the cursor to cells[1][0], a given that
        // keeps its 9 whatever digit is typed.
        phone.action(Canvas.RIGHT, 1);
        phone.enter('1');
        assertEquals("a given stays", 9, cells[1][0]);
        phone.action(Canvas.LEFT, 1);
        // Typing 0 clears an entered cell back to 0.
        phone.enter('0');
        assertEquals(0, cells[0][0]);

        phone.paint();
        // The first command label is the elapsed time. Just after opening it reads 00:00:0 plus
        // one digit, and after 1100 ms a repaint must show a different label.
        String time = phone.commandLabels().get(0);
        assertTrue(time, time.matches("00:00:0\\d"));
        Thread.sleep(1100);
        phone.paint();
        assertFalse(phone.commandLabels().contains(time));
    }

    @Test
    public void j04MenuSavesTheBoardAndResumeBringsItBack() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.openBoard(BOARD);
        phone.enter('6');
        // The wait makes the saved time at least 1000 ms, which savedMillis is checked against
        // after Resume.
        Thread.sleep(1100);
        phone.command("menuCommand");
        phone.choose("Exit");

        phone = Phone.startAtMenu();
        phone.choose("Play");
        assertEquals(asList("New Game", "Resume"), phone.rows());
        // Resume, at index 1, is preselected once a saved board exists.
        assertEquals(1, Phone.get(phone.screen(), "selectedIndex"));
        phone.choose("Resume");
        phone.await("SudokuCanvas");
        assertEquals(6, ((int[][]) phone.game("cells"))[0][0]);
        assertTrue((Long) Phone.get(phone.screen(), "savedMillis") >= 1000);
    }

    @Test
    public void j05CheckTellsAWrongSolutionFromARightOne() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.openBoard(BOARD);
        // solve(0, 0) writes answer % 9 + 1 into cells[0][0]; with the answer 6 that is 7, the
        // wrong digit the check must keep.
        phone.solve(0, 0);
        phone.paint();
        assertTrue(phone.commandLabels().contains("Check"));
        Displayable alert = phone.command("checkCommand");
        assertEquals("I'm Sorry", Phone.get(alert, "m_sTitle"));
        phone.command("yesCommand");
        phone.await("SudokuCanvas");
        assertEquals("101", phone.game("storeName"));
        assertEquals("the wrong digit kept", 7, ((int[][]) phone.game("cells"))[0][0]);
        phone.enter('6');
        phone.command("checkCommand");
        phone.await("FireworksCanvas");
        // SavedGame is loaded through the MIDlet's class loader, so isComplete is called with
        // callStatic rather than directly.
        assertTrue((Boolean) phone.callStatic("unnamed.SavedGame", "isComplete", new Class<?>[] {String.class}, "101"));
        phone.key(phone.keyCode(Canvas.FIRE));
        alert = phone.await("AlertCanvas");
        assertEquals("Congratulations!", Phone.get(alert, "m_sTitle"));
        phone.command("noCommand");
        assertEquals("Play", phone.rows().get(0));

        Class<?>[] alertArgs = {String.class, String.class, phone.midlet.getClass()};
        // These paints assert nothing; they pass as long as wrapping the long words into an alert
        // draws without throwing.
        for (String text : asList(LONG_WORDS, LONG_WORDS + " failed")) {
            phone.paint((Displayable) phone.create("unnamed.AlertCanvas", alertArgs, "Title", text, phone.midlet));
        }
    }

    @Test
    public void j07BoardListRowsAndPickingTheCurrentPuzzle() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.openBoard(BOARD);
        // No cell is at (-1, -1), so every empty cell gets its right digit.
        phone.solve(-1, -1);
        phone.checkSolved();
        phone.command("noCommand");
        phone.choose("Board List");
        // A solved board's row adds its time in parentheses; unsolved rows keep the plain label.
        assertTrue(phone.rows().get(0), phone.rows().get(0).matches("Morning\\. Easy \\(00:00:0\\d\\)"));
        assertEquals(asList("Afternoon. Medium", "Evening. Hard"), phone.rows().subList(1, 3));
        phone.choose("Evening. Hard");
        assertEquals("Play", phone.rows().get(0));
        // Picking a board stores its name in savedPuzzle and returns to the main menu.
        assertEquals("103", Phone.get(phone.midlet, "savedPuzzle"));

        phone.choose("Settings");
        phone.choose("Reset All");
        phone.command("yesCommand");
        phone.choose("Go Back");
        phone.choose("Board List");
        assertEquals("the time went with Reset All", "Morning. Easy", phone.rows().get(0));
    }

    @Test
    public void j08SettingsToggleAndResetAllAsks() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.openBoard(BOARD);
        phone.command("menuCommand");
        phone.choose("Settings");
        phone.choose("Display Hints");
        phone.choose("Highlight Originals");
        phone.choose("Highlight Errors");
        // Starting from false, true, true, each choice flips one tick.
        assertEquals(asList("true", "false", "false"), ticks(phone));
        Displayable alert = phone.choose("Reset All");
        assertEquals("Are you sure?", Phone.get(alert, "m_sTitle"));
        phone.command("noCommand");
        assertEquals(asList("true", "false", "false"), ticks(phone));
        phone.choose("Reset All");
        phone.command("yesCommand");
        assertEquals(asList("false", "true", "true"), ticks(phone));
        // Reset All puts the settings back and deletes every record store; listRecordStores gives
        // null when there are none, which counts as zero here.
        assertEquals(0, RecordStore.listRecordStores() == null ? 0 : RecordStore.listRecordStores().length);
    }

    @Test
    public void j09InstructionsAreWrappedAndScroll() throws Exception {
        Phone phone = Phone.startAtMenu();
        Displayable help = phone.choose("Instructions");
        Font font = (Font) Phone.get(help, "m_fontHelpFont");
        Vector<?> lines = (Vector<?>) Phone.get(help, "m_vLines");
        assertTrue(lines.size() > 10);
        for (Object line : lines) {
            // The help text wraps so that each line's width is at most the screen width less 5.
            assertTrue((String) line, font.stringWidth((String) line) <= help.getWidth() - 5);
        }
        assertTrue(lines.get(0).toString().startsWith("Fill the grid"));
        Object wrapped = Phone.get(phone.create("unnamed.HelpCanvas", new Class<?>[] {String.class}, LONG_WORDS + " failed"), "m_vLines");
        // Neither long word fits on a line with the word before it, so each takes a line of its
        // own, while "failed" still fits after "infrastructure".
        assertEquals(asList("Unfortunately,", "telecommunications", "infrastructure failed"), wrapped);
        phone.action(Canvas.DOWN, 2);
        // Each DOWN press scrolls by one line, so two presses give 2.
        assertEquals(2, Phone.get(help, "m_nScroll"));
        phone.command("backCommand");
        assertEquals("Play", phone.rows().get(0));
    }

    @Test
    public void j10GetMoreShowsItsTextAndGoesBack() throws Exception {
        Phone phone = Phone.startAtMenu();
        Displayable text = phone.choose("Get More");
        assertTrue(Phone.get(text, "m_sHelpStr").toString().startsWith("More puzzles"));
        phone.command("backCommand");
        assertEquals("Play", phone.rows().get(0));
    }

    @Test
    public void j11ExitSavesSettingsAndTheCurrentBoard() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.openBoard(BOARD);
        phone.command("menuCommand");
        phone.choose("Settings");
        phone.choose("Display Hints");
        phone.command("backCommand");
        phone.choose("Exit");
        // Exit ends the MIDlet, so the bridge no longer reports it as current.
        assertNotEquals(phone.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());

        phone = Phone.startAtMenu();
        phone.choose("Settings");
        // Display Hints flipped from false to true and stayed true after Exit and a fresh start.
        assertEquals(asList("true", "true", "true"), ticks(phone));
        phone.command("backCommand");
        phone.choose("Play");
        assertEquals(asList("New Game", "Resume"), phone.rows());
    }

    @Test
    public void j12PauseSavesAndStartShowsTheSplashAgain() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.openBoard(BOARD);
        phone.enter('6');
        phone.pause();
        RecordStore store = RecordStore.openRecordStore("101", false);
        // Pausing saves the board to store "101"; the first character of record 1 is the digit in
        // the first cell.
        assertEquals('6', new String(store.getRecord(1)).charAt(0));
        store.closeRecordStore();
        phone.resume();
        // Resuming after a pause goes back through the splash screen.
        phone.await("SplashCanvas");
        phone.key(phone.keyCode(Canvas.FIRE));
        phone.choose("Play");
        phone.choose("Resume");
        assertEquals(6, ((int[][]) phone.game("cells"))[0][0]);
    }

    @Test
    public void j13MessagesFollowThePhonesLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The "qq" locale picks up the messages_qq properties that Phone adds to the MIDlet's
        // class path.
        Locale.setDefault(new Locale("qq"));
        try {
            Phone phone = Phone.startAtMenu();
            assertEquals("Q Play", phone.rows().get(0));
            Class<?>[] oneString = {String.class};
            String localizer = "unnamed.Localizer";
            phone.callStatic(localizer, "loadLocale", oneString, "qq-QQ");
            assertEquals("QQ Play", phone.callStatic(localizer, "getMessage", oneString, "Play"));
            // An unknown locale falls back to the default messages, and a missing key gives "???".
            phone.callStatic(localizer, "loadLocale", oneString, "xx");
            assertEquals("Play", phone.callStatic(localizer, "getMessage", oneString, "Play"));
            assertEquals("???", phone.callStatic(localizer, "getMessage", oneString, "NoSuchKey"));
            phone.callStatic(localizer, "loadLocale", oneString, "qq");
            Class<?>[] keyAndArgs = {String.class, Object[].class};
            assertEquals("Board 101 in 00:01:02", phone.callStatic(localizer, "formatMessage", keyAndArgs,
                    "Solved", new Object[] {"101", "00:01:02"}));
            // With null arguments, each placeholder in the message becomes "???".
            assertEquals("Board ??? in ???", phone.callStatic(localizer, "formatMessage", keyAndArgs, "Solved", null));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void j14EditionAndBrandingComeFromTheirFiles() throws Exception {
        Phone phone = Phone.start();
        // 0xADD8E6 is the background colour drawn behind the splash.
        assertTrue("background", contains(phone.paint(), 0xADD8E6));
        assertEquals("Standard", phone.call(phone.midlet, "getEdition"));
        assertEquals("http://localhost:8642/prizedraw", phone.call(phone.midlet, "getPostURL"));
        assertEquals("1", Phone.get(phone.midlet, "origNo"));
        assertEquals(asList(false, true, true), asList(phone.call(phone.midlet, "displayHints"),
                phone.call(phone.midlet, "highlightOriginals"), phone.call(phone.midlet, "highlightErrors")));
        Object branding = Phone.get(phone.midlet, "branding");
        assertEquals(0xFF9999, branding.getClass().getMethod("getColor", String.class).invoke(branding, "HighlightColor"));
        assertEquals("Sudoku", branding.getClass().getMethod("getString", String.class).invoke(branding, "GameName"));
    }

    @Test
    public void j15DecipherGivesBackWhatEncipherWasGiven() throws Exception {
        Phone phone = Phone.start();
        Class<?>[] oneString = {String.class};
        String text = "unf:092100500\nname:Morning\n";
        String cipher = (String) phone.callStatic("unnamed.ResourceLoader", "encipher", oneString, text);
        // encipher must change the text, and decipher must give back exactly what encipher was
        // given.
        assertNotEquals(text, cipher);
        assertEquals(text, phone.callStatic("unnamed.ResourceLoader", "decipher", oneString, cipher));
    }

    /**
     * The second column of each of the first three option rows holds the tick state as a string.
     */
    static java.util.List<String> ticks(Phone phone) {
        String[][] rows = (String[][]) Phone.get(phone.screen(), "options");
        return asList(rows[0][1], rows[1][1], rows[2][1]);
    }

    static boolean contains(int[] pixels, int rgb) {
        for (int pixel : pixels) {
            // getRGB returns ARGB, so the mask drops the alpha byte before comparing the colour.
            if ((pixel & 0xFFFFFF) == rgb) {
                return true;
            }
        }
        return false;
    }
}
