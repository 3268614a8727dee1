/*
 * Drives the running game through Phone to check cursor wrapping, clash counting, how settings
 * change the painting, when Resume is offered and selecting a board from the main menu. Canvas
 * fields are read through Phone.get. Colours are checked by painting the screen and sampling the
 * pixels of one cell, at positions cellPixels computes from the screen size and cellSize.
 */
package com.obvovex.sudoku;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;

/** The rules that the jobs rest on, played through the running MIDlet. */
public class RulesTest {
    private static final String BOARD = "Morning. Easy";
    /**
     * These are 24-bit RGB values, compared with pixels whose alpha byte is masked off.
     */
    private static final int HIGHLIGHT = 0xFF9999;
    private static final int HINT = 0xFFCC66;
    private static final int ORIGINAL = 0x0000CC;

    @Before
    public void firstStart() throws Exception {
        Phone.wipe();
    }

    @Test
    public void theCursorWrapsAtEveryEdge() throws Exception {
        Phone phone = Phone.startAtMenu();
        Displayable board = phone.openBoard(BOARD);
        // The cursor opens at column 0, row 0, so one step left and one up wrap to the far edges.
        phone.action(Canvas.LEFT, 1);
        phone.action(Canvas.UP, 1);
        assertEquals(asList(8, 8), asList(Phone.get(board, "cursorCol"), Phone.get(board, "cursorRow")));
        phone.action(Canvas.RIGHT, 1);
        phone.action(Canvas.DOWN, 1);
        assertEquals(asList(0, 0), asList(Phone.get(board, "cursorCol"), Phone.get(board, "cursorRow")));
    }

    @Test
    public void aClashCountsOnBothCellsAndGoesWhenCleared() throws Exception {
        Phone phone = Phone.startAtMenu();
        Displayable board = phone.openBoard(BOARD);
        // The array is fetched before any digit is entered, so the later checks see changes only
        // if the canvas updates this same array; it is indexed [column][row].
        int[][] counts = (int[][]) Phone.get(board, "conflictCounts");
        // A 9 at (0, 0) clashes with the given at (1, 0), so each of the two cells counts one
        // clash.
        phone.enter('9');
        assertEquals(asList(1, 1), asList(counts[0][0], counts[1][0]));
        assertEquals(HIGHLIGHT, cellColour(phone, 0, 0));
        // Entering 0 clears the cell, taking both counts back to zero.
        phone.enter('0');
        assertEquals(asList(0, 0), asList(counts[0][0], counts[1][0]));
    }

    @Test
    public void theSettingsChangeHowTheBoardIsPainted() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.openBoard(BOARD);
        phone.enter('9');
        assertEquals(HIGHLIGHT, cellColour(phone, 0, 0));
        assertTrue("a given in its colour", cellHas(phone, 1, 0, ORIGINAL));
        phone.command("menuCommand");
        phone.choose("Settings");
        phone.choose("Display Hints");
        phone.choose("Highlight Originals");
        phone.choose("Highlight Errors");
        phone.command("backCommand");
        phone.choose("Play");
        phone.choose("Resume");
        // Waiting matters because cellPixels paints whatever screen is current.
        phone.await("SudokuCanvas");
        // After these settings the wrong 9 is marked in the hint colour instead of the error
        // highlight, and the given loses its colour on a white cell.
        assertEquals("a wrong digit marked", HINT, cellColour(phone, 0, 0));
        assertFalse(cellHas(phone, 1, 0, ORIGINAL));
        assertEquals(0xFFFFFF, cellColour(phone, 1, 0));
    }

    @Test
    public void resumeIsOfferedOnlyForASavedUnfinishedBoard() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.choose("Board List");
        phone.choose("Evening. Hard");
        phone.choose("Play");
        assertEquals(asList("New Game"), phone.rows());
        phone.choose("New Game");
        phone.choose(BOARD);
        phone.command("menuCommand");
        phone.choose("Play");
        assertEquals(asList("New Game", "Resume"), phone.rows());
        phone.choose("Resume");
        phone.await("SudokuCanvas");
        phone.solve(-1, -1);
        phone.checkSolved();
        // Answering No after a solved check leaves the board finished, so Resume is no longer
        // offered.
        phone.command("noCommand");
        phone.choose("Play");
        assertEquals(asList("New Game"), phone.rows());
    }

    @Test
    public void aResumedBoardCountsClashesAsPlayDoes() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.openBoard(BOARD);
        phone.action(Canvas.RIGHT, 7);
        phone.enter('5');
        phone.command("menuCommand");
        phone.choose("Play");
        Displayable board = phone.choose("Resume");
        int[][] counts = (int[][]) Phone.get(board, "conflictCounts");
        assertEquals("a 5 beside the given 5 in its row and box", asList(1, 1), asList(counts[6][0], counts[7][0]));
        // The resumed cursor is back at column 0, so seven steps right reach the entered 5 again.
        phone.action(Canvas.RIGHT, 7);
        phone.enter('0');
        assertEquals(asList(0, 0), asList(counts[6][0], counts[7][0]));
    }

    @Test
    public void theMainMenusBoardListOnlySelectsAfterANewGameListWasLeft() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.choose("Play");
        phone.choose("New Game");
        phone.command("backCommand");
        phone.choose("Board List");
        phone.choose("Afternoon. Medium");
        assertEquals("Play", phone.rows().get(0));
        assertEquals("102", Phone.get(phone.midlet, "savedPuzzle"));
    }

    /** Cell (x, y)'s colour just inside its top left corner, where no digit is drawn. */
    private static int cellColour(Phone phone, int x, int y) throws Exception {
        return cellPixels(phone, x, y)[0];
    }

    /**
     * Unlike cellColour's single corner pixel, this looks for the colour anywhere in the cell,
     * including where a digit is drawn.
     */
    private static boolean cellHas(Phone phone, int x, int y, int rgb) throws Exception {
        return JobsTest.contains(cellPixels(phone, x, y), rgb);
    }

    /** The pixels of cell (x, y) as SudokuCanvas lays the grid out, less its 2 pixel edge, row by row. */
    private static int[] cellPixels(Phone phone, int x, int y) throws Exception {
        Displayable board = phone.screen();
        int[] pixels = phone.paint();
        int size = (Integer) Phone.get(board, "cellSize");
        // The grid is centred with 4 spare pixels for the two 2-pixel box separators. x / 3 * 2
        // adds one separator per box boundary crossed, and + 2 skips the cell's edge. With width
        // 240 and cellSize 24, column 4 starts at (240 - 4 - 216) / 2 + 96 + 2 + 2 = 110.
        int left = (board.getWidth() - 4 - size * 9) / 2 + x * size + x / 3 * 2 + 2;
        int top = (board.getHeight() - 4 - size * 9) / 2 + y * size + y / 3 * 2 + 2;
        int[] cell = new int[(size - 3) * (size - 3)];
        for (int i = 0; i < cell.length; i++) {
            // i / (size - 3) is the row within the cell and i % (size - 3) the column, read row by
            // row from the screen's pixel array.
            cell[i] = pixels[(top + i / (size - 3)) * board.getWidth() + left + i % (size - 3)] & 0xFFFFFF;
        }
        return cell;
    }
}
