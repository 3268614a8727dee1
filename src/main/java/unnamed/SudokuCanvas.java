package unnamed;

import com.obvovex.sudoku.Sudoku;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the MIDlet Canvas that draws the Sudoku board on the screen. It is
 * responsible for all user interaction and for drawing all of the lines, values
 * and highlighting.
 */
public final class SudokuCanvas extends Canvas {

	/**
	 * Width of the canvas
	 */
	private int width;

	/**
	 * Height of the canvas
	 */
	private int height;

	/**
	 * Size of one cell in the Sudoku board, assumes the Sudoku will be a square
	 * shape
	 */
	private int cellSize;

	/**
	 * An array used to store number of conflicts for each cell
	 */
	private int[][] conflictCounts = new int[9][9];

	/**
	 * The column that the cursor is in, default is top left (0,0)
	 */
	private int cursorCol = 0;

	/**
	 * The row that the cursor is in, default is top left (0, 0)
	 */
	private int cursorRow = 0;

	/**
	 * Used as a flag to determine if the cursor is moving or in edit mode
	 */
	private int editing = 0;

	/**
	 * The time the game started to be timed
	 */
	private long startTime = 0;

	/**
	 * The time that has already occurred from another session
	 */
	private long savedMillis = 0;

	/**
	 * A timer to trigger a <code>repaint</code> task on the screen
	 */
	private Timer timer;

	/**
	 * A task that repaints the screen
	 */
	private TimerTask refreshTask;

	/**
	 * The application, also used as the command listener
	 */
	private Sudoku app;

	/**
	 * The puzzle being played
	 */
	private SavedGame puzzle;

	/**
	 * A flag to indicate if we have already finished and saved the game
	 */
	private boolean finished = false;

	/**
	 * A background to either be tiled or scaled to the background
	 */
	private Image background;

    /**
     * Set once the check command has replaced the time command
     */
    private boolean commandSet = false;

	/**
	 * Command whose label shows the elapsed time
	 */
	private Command timeCommand = null;

	
    /**
     * Builds the board for the puzzle with the given id and starts a one-second repaint timer.
     * When loadGame is true, the saved cells and elapsed time are loaded first.
     */
    public SudokuCanvas(Sudoku parent, String id, boolean loadGame) {
        super();
        this.app = parent;
        try {
            // If the image cannot be loaded, the background stays null and the canvas is still
            // built.
            this.background = Image.createImage("/com/obvovex/sudoku/images/background.png");
        } catch (Exception e) {

        }

        // work out screen size and therefore cell size
        width = getWidth();
        height = getHeight();
        // The nine cells must fit both the width and the height less Painter.getNoOffset(), so the
        // smaller of the two is used. For example, width 176 and an adjusted height of 180 give
        // cellSize = 176 / 9 = 19.
        if (width > height - Painter.getNoOffset()) {
            cellSize = ((height - Painter.getNoOffset()) / 9);
        } else {
            cellSize = (width / 9);
        }

        // determine how much time has elapsed if we are loading from a game and
        // load the saved info
        puzzle = new SavedGame(id);
        if (loadGame) {
            puzzle.load();
            // finish() writes milliseconds into elapsedMillis, so the parsed value is
            // milliseconds. Non-numeric text makes Long.parseLong throw NumberFormatException.
            savedMillis = Long.parseLong(puzzle.elapsedMillis);
        }

        startTime = System.currentTimeMillis();
        timer = new Timer();
        refreshTask = new TimerTask() {
            public final void run() {
                repaint();
            }
        };
        // Repaints at once and then every 1000 ms, which keeps the time label current.
        timer.scheduleAtFixedRate(refreshTask, 0, 1000);

        // Counts are only built when highlighting is on. keyPressed also skips count updates when
        // it is off.
        if (app.highlightErrors()) {
            computeConflicts();
        }

    }

    /**
     * Stores the total elapsed time in the puzzle, saves it and stops the
     * timer.
     * 
     * @return the elapsed time in milliseconds, or an empty string if already
     *         finished
     */
    public final String finish() {
        // puzzle is null after the first call, so any later call returns "" and saves nothing.
        if (puzzle != null) {
            // Total time is this session plus earlier sessions. For example, 2000 ms now plus 5000
            // ms saved gives 7000.
            long elapsed = (startTime == 0) ? 0 : System.currentTimeMillis() - startTime;
            elapsed += savedMillis;

            // finished is set before app and puzzle are nulled, so a repaint queued by the timer
            // stops before using them.
            finished = true;
            puzzle.elapsedMillis = String.valueOf(elapsed);
            puzzle.save();
            timer.cancel();
            puzzle = null;
            app = null;
            refreshTask = null;
            timer = null;

            return String.valueOf(elapsed);
        }
        return "";
    }

    /**
     * This function draws the background, borders and all values onto the
     * display. It highlights cells that have conflicts or hold hints and
     * colours the original numbers, using the branding colours.
     * 
     * The elapsed time is shown as a command that is updated every second.
     * Once every cell is filled it is replaced by the check command.
     */
    public final void paint(Graphics g) {

        Painter.tileBackground(g, width, height, background);

        // This must stay ahead of any use of app or puzzle, because finish() sets both to null.
        if (finished) {
            return;
        }

        // compute co-ordinates to centre board
        int x1 = (width - 4 - (cellSize * 9)) / 2;
        // The extra 4 pixels come from the two block borders, each 2 pixels wider than a plain
        // line. With width 176 and cellSize 19, x1 = (176 - 4 - 171) / 2 = 0.
        int y1 = (height - 4 - (cellSize * 9)) / 2;
 
        // borderShift is the shift added by earlier thick borders. It is 0 up to line 3, 2 after
        // line 3 and 4 after line 6.
        int borderShift = 0;
        // draw outer border and inner border
        for (int i = 0; i < 10; i++) {
            // Ten lines per axis, at indices 0 to 9. Lines 3 and 6 are the 3x3 block borders and
            // are drawn three pixels wide.
            if (i != 3 && i != 6) {
                // standard lines
                g.setColor(app.branding.getColor("LineColor"));
                g.drawLine(0 + x1, i * cellSize + y1 + borderShift, (cellSize * 9) + x1
                        + 4, i * cellSize + y1 + borderShift);
                g
                        .drawLine(i * cellSize + x1 + borderShift, 0 + y1, i * cellSize
                                + x1 + borderShift, (cellSize * 9) + y1 + 4);
            } else {
                // 3D style
                g.setColor(app.branding.getColor("Line3DColor"));
                g.drawLine(0 + x1, i * cellSize + y1 + borderShift, (cellSize * 9) + x1
                        + 4, i * cellSize + y1 + borderShift);
                g
                        .drawLine(i * cellSize + x1 + borderShift, 0 + y1, i * cellSize
                                + x1 + borderShift, (cellSize * 9) + y1 + 4);
                g.setColor(app.branding.getColor("LineColor"));
                g.drawLine(0 + x1, i * cellSize + y1 + 1 + borderShift, (cellSize * 9)
                        + x1 + 4, i * cellSize + y1 + borderShift + 1);
                g
                        .drawLine(i * cellSize + x1 + 1 + borderShift, 0 + y1, i
                                * cellSize + x1 + borderShift + 1, (cellSize * 9) + y1
                                + 4);
                g.setColor(app.branding.getColor("Line3DColor"));
                g.drawLine(0 + x1, i * cellSize + y1 + 2 + borderShift, (cellSize * 9)
                        + x1 + 4, i * cellSize + y1 + borderShift + 2);
                g
                        .drawLine(i * cellSize + x1 + 2 + borderShift, 0 + y1, i
                                * cellSize + x1 + borderShift + 2, (cellSize * 9) + y1
                                + 4);
                // The two extra pixel lines push every later line and cell 2 pixels further along.
                borderShift = borderShift + 2;
            }
        }

        Font f;
        // check to see if the value is going to be to big
        if ((f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE)).getHeight() > cellSize - 4) {
            f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        // Falls back from large to medium to small. Small is used even if it is still taller than
        // cellSize - 4.
        if (f.getHeight() > cellSize - 4)
            f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Example: cellSize 19 and font height 15 give (19 - 15) / 2 + 1 = 3 pixels from the cell
        // top.
        int nudge = (cellSize - f.getHeight()) / 2; // used to centre the text
        // in the box
        nudge++;

        // font is now set
        g.setFont(f);

        // Cleared by any empty cell. It decides whether the time command or the check command is
        // shown.
        int complete = 1;
        // display values
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {

                // offset line thickness over 3 blocks
                int outsetx = 0;
                int outsety = 0;
                // The first index of cells is drawn along x, so the x outset follows row. Rows 0-2
                // get 0, rows 3-5 get 2 and rows 6-8 get 4.
                if (row > 2 && row < 6) {
                    outsetx = 2;
                } else if (row > 5 && row < 9) {
                    outsetx = 4;
                }
                if (col > 2 && col < 6) {
                    outsety = 2;
                } else if (col > 5 && col < 9) {
                    outsety = 4;
                }

                // highlight if errors sets and cell has conflict
                if (app.highlightErrors() && conflictCounts[row][col] > 0) {
                    // Filled before the number so the number stays visible. The 1-pixel inset and
                    // the size cellSize - 1 keep the grid lines uncovered.
                    g.setColor(app.branding.getColor("HighlightColor"));
                    g
                            .fillRect(row * cellSize + 1 + outsetx + x1, col
                                    * cellSize + 1 + outsety + y1,
                                    cellSize - 1, cellSize - 1);
                }

                if (puzzle.cells[row][col] != 0) {
                    // if hints are set and the value differs from the solution, use the hint colour
                    if (app.displayHints()) {
                        // Marks any entered value that differs from the stored solution.
                        if (puzzle.cells[row][col] != puzzle.solution[row][col]) {
                            g.setColor(app.branding.getColor("HintColor"));
                            g.fillRect(row * cellSize + 1 + outsetx + x1, col
                                    * cellSize + 1 + outsety + y1,
                                    cellSize - 1, cellSize - 1);
                            g.setColor(app.branding.getColor("TextColor"));
                        }
                    }

                    // set offset of number within the cell
                    int tempx = (cellSize - f.charWidth(String
                            .valueOf(puzzle.cells[row][col]).charAt(0))) / 2;
                    // Centres the digit horizontally. For example, cellSize 19 and a char width 9
                    // give 5 + 1 = 6.
                    tempx++;
                    if (app.highlightOriginals()) {
                        // A non-zero entry in puzzle.puzzle marks a given number of the original
                        // puzzle.
                        if (puzzle.puzzle[row][col] != 0) {
                            g.setColor(app.branding.getColor("OriginalNumberColor"));
                        } else {
                            g.setColor(app.branding.getColor("TextColor"));
                        }
                        g.drawString(String.valueOf(puzzle.cells[row][col]),
                                row * cellSize + tempx + x1 + outsetx, col
                                * cellSize + nudge + y1 + outsety, Graphics.TOP
                                | Graphics.LEFT);
                    } else {
                        g.setColor(app.branding.getColor("TextColor"));
                        g.drawString(String.valueOf(puzzle.cells[row][col]),
                                row * cellSize + tempx + x1 + outsetx, col
                                * cellSize + nudge + y1 + outsety, Graphics.TOP
                                | Graphics.LEFT);
                    }
                } else {
                    // if there is an empty cell we are not finished
                    complete = 0;
                }
            }
        }

        // draw cursor on top of everything else
        if (editing == 0) {
            g.setColor(app.branding.getColor("CursorColor"));
        } else {
            g.setColor(app.branding.getColor("EditColor"));
        }

        // work out outset for thick lines
        int outsetx = 0, outsety = 0;
        // cursorCol is drawn along x, matching keyPressed, which indexes
        // cells[cursorCol][cursorRow].
        if (cursorCol > 2 && cursorCol < 6) {
            outsetx = 2;
        } else if (cursorCol > 5 && cursorCol < 9) {
            outsetx = 4;
        }
        if (cursorRow > 2 && cursorRow < 6) {
            outsety = 2;
        } else if (cursorRow > 5 && cursorRow < 9) {
            outsety = 4;
        }
        // draw the cursor around the relevant cell
        g.drawLine(cursorCol * cellSize + outsetx + x1, cursorRow * cellSize
                + outsety + y1, (cursorCol + 1) * cellSize + x1 + outsetx,
                cursorRow * cellSize + outsety + y1);
        g.drawLine((cursorCol + 1) * cellSize + x1 + outsetx, cursorRow
                * cellSize + outsety + y1, (cursorCol + 1) * cellSize + x1
                + outsetx, (cursorRow + 1) * cellSize + y1 + outsety);
        g.drawLine(cursorCol * cellSize + outsetx + x1, (cursorRow + 1)
                * cellSize + y1 + outsety, (cursorCol + 1) * cellSize + x1
                + outsetx, (cursorRow + 1) * cellSize + y1 + outsety);
        g.drawLine(cursorCol * cellSize + outsetx + x1, cursorRow * cellSize
                + outsety + y1, cursorCol * cellSize + outsetx + x1,
                (cursorRow + 1) * cellSize + y1 + outsety);

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_SMALL));

        // compute the elapsed time to show in the time command
        long elapsed = (startTime == 0) ? 0 : System.currentTimeMillis() - startTime;
        elapsed += savedMillis;
        String timestr = formatElapsed(elapsed);

        // A Command's label cannot be changed, so a new time command carrying the current time
        // replaces the old one on each paint.
        removeCommand(Sudoku.exitCommand);
        if(timeCommand != null)
            removeCommand(timeCommand);

        if (!commandSet) {
            timeCommand = new Command(timestr, Command.CANCEL, 0);
            addCommand(timeCommand);
            setCommandListener(app);
        }

        // When every cell is filled, the time command gives way to the check command. The else
        // branch resets commandSet on the following paint.
        if (complete == 1 && !commandSet) {
            // every cell is filled so offer the check command instead of the time
            commandSet = true;
            removeCommand(timeCommand);
            addCommand(Sudoku.checkCommand);
            setCommandListener(app);
        } else {
            commandSet = false;
        }

    }

    /**
     * Once a game has been finished and we have confirmed with the user that
     * they wish to finish, the puzzle will mark it as complete
     */
    public final void markComplete() {
        if (puzzle != null) {
            puzzle.status = "complete";
        }
    }

    /**
     * Checks that every cell is filled and every cell corresponds correctly to
     * the solution. This is not an accurate check, since a user could just fill
     * in every cell based on the numbers missing from what they have. It only
     * gives an indication to the user.
     * 
     * @return boolean solved
     */
    public final boolean isSolved() {
        // Needs puzzle, so it must be called before finish(). An empty cell or any value differing
        // from the solution fails.
        boolean solved = true;
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (puzzle.cells[row][col] == 0) {
                    solved = false;
                } else if (puzzle.cells[row][col] != puzzle.solution[row][col]) {
                    solved = false;
                }
            }
        }
        return solved;
    }

    /**
     * Formats the elapsed time in a hh:mm:ss format so the user can see time has passed
     * 
     * @param elapsed
     * @return formated string
     */
    private String formatElapsed(long elapsed) {
        long secs = 0L, mins = 0L, hours = 0L;
        // Example: 3725000 ms gives 3725 s, which is 62 min 5 s, which is 1 h 2 min 5 s, shown as
        // "01:02:05". Hours above 99 print more than two digits.
        if (((secs = elapsed / 1000L) >= 60L)) {
            mins = secs / 60L;
            secs = secs % 60L;
            if (mins >= 60L) {
                hours = mins / 60L;
                mins = mins % 60L;
            }
        }
        return twoDigits(hours) + ":" + twoDigits(mins) + ":" + twoDigits(secs);
    }

    /**
     * Used to pad a value with leading zeros to make it two digits if required
     * 
     * @param i
     * @return String two digit value
     */
    public final String twoDigits(long i) {
        // Example: 5 gives "05" and 12 gives "12".
        if (i < 10) {
            return "0" + String.valueOf(i);
        } else {
            return String.valueOf(i);
        }
    }

    /**
     * This gets called by the system when keys are pressed. It then determines
     * which key was pressed and if in moving or editing mode and performs a
     * corresponding action
     */
    public final void keyPressed(int key) {
        // Game actions map the keypad or joystick to directions. Digit entry instead uses the raw
        // key code.
        int code = getGameAction(key);

        if (editing == 0) {
            // ACTION: move
            if (code == Canvas.LEFT) {
                // Moving past either edge wraps to the opposite side, for example left from column
                // 0 goes to 8.
                cursorCol--;
                if (cursorCol < 0) {
                    cursorCol = 8;
                }
            } else if (code == Canvas.RIGHT) {
                cursorCol++;
                if (cursorCol > 8) {
                    cursorCol = 0;
                }
            } else if (code == Canvas.UP) {
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = 8;
                }
            } else if (code == Canvas.DOWN) {
                cursorRow++;
                if (cursorRow > 8) {
                    cursorRow = 0;
                }
            } else if (code == Canvas.FIRE) {
                // enter edit mode if and only if not part of the original
                // puzzle
                if (puzzle.puzzle[cursorCol][cursorRow] == 0) {
                    // Any next key press leaves edit mode, whether or not it was a digit.
                    editing = 1;
                }
            }
        } else if (editing == 1) {
            // ACTION: Something has been typed
            if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                // a number was typed remove conflicts for existing value if
                // non-zero - i.e. still exists
                if (app.highlightErrors() && puzzle.cells[cursorCol][cursorRow] != 0) {
                    // KEY_NUM0 to KEY_NUM9 are the keys '0' to '9'. '0' stores 0 and so clears the
                    // cell. The old value is read from the cell, so its conflicts must be removed
                    // before the cell is overwritten.
                    removeConflicts(cursorCol, cursorRow, puzzle.cells[cursorCol][cursorRow]);
                }

                // if a number key was pressed set the current cell to it
                // (key - Canvas.KEY_NUM0 gives integer value)
                puzzle.cells[cursorCol][cursorRow] = key - Canvas.KEY_NUM0;

                // add any additional conflicts for new value
                if (app.highlightErrors() && puzzle.cells[cursorCol][cursorRow] != 0) {
                    // Skipped for 0, since empty cells never conflict.
                    addConflicts(cursorCol, cursorRow, key - Canvas.KEY_NUM0);
                }
            }
            // return to moving mode
            editing = 0;
        }
        // repaint canvas everytime key is pressed
        repaint();
    }

	/**
	 * Computes additional conflicts created by setting a cell to a value
	 * 
	 * @param row
	 * @param col
	 * @param value
	 */
	public final void addConflicts(int row, int col, int value) {
		// check column
		for (int r = 0; r < 9; r++) {
			// Each matching pair adds one to both cells, so a cell's count equals the number of
			// other cells sharing its value. This loop covers cells with the same first index, and
			// the next loop covers cells with the same second index.
			if ((puzzle.cells[row][r] == value) && r != col) {
				// weve found the same value in this column - add a conflict
				conflictCounts[row][r] = conflictCounts[row][r] + 1;
				conflictCounts[row][col] = conflictCounts[row][col] + 1;
			}
		}
		// check row
		for (int c = 0; c < 9; c++) {
			if ((puzzle.cells[c][col] == value) && c != row) {
				// weve found the same value in this row - add a conflict
				conflictCounts[c][col] = conflictCounts[c][col] + 1;
				conflictCounts[row][col] = conflictCounts[row][col] + 1;
			}
		}
		// check block
		int sblockx = 0, sblocky = 0;

		// Gives the block start 0, 3 or 6, for example 4 gives 3. The overlap at 2 never matters
		// because values below 3 are taken by the first branch.
		if (row >= 0 && row < 3) {
			sblockx = 0;
		} else if (row >= 2 && row < 6) {
			sblockx = 3;
		} else if (row >= 5 && row < 9) {
			sblockx = 6;
		} else {
			sblockx = 0;
		}

		if (col >= 0 && col < 3) {
			sblocky = 0;
		} else if (col > 2 && col < 6) {
			sblocky = 3;
		} else if (col > 5 && col < 9) {
			sblocky = 6;
		} else {
			sblocky = 0;
		}

		for (int r = sblockx; r < sblockx + 3; r++) {
			for (int c = sblocky; c < sblocky + 3; c++) {
				// Block cells sharing either index with the target are skipped, because the two
				// loops above already counted them.
				if ((puzzle.cells[r][c] == value) && r != row && c != col) {
					// weve found the same value in this block - add a
					// conflict
					conflictCounts[r][c] = conflictCounts[r][c] + 1;
					conflictCounts[row][col] = conflictCounts[row][col] + 1;
				}
			}
		}
	}

	/**
	 * Computes and reduces the conflicts created by removing a value from a
	 * cell
	 * 
	 * @param row
	 * @param col
	 * @param value
	 */
	public final void removeConflicts(int row, int col, int value) {
		// check column
		for (int r = 0; r < 9; r++) {
			// Exact mirror of addConflicts. Both must visit the same cells so that adding and then
			// removing a value restores the counts.
			if ((puzzle.cells[row][r] == value) && r != col) {
				// weve found the same value in this column - remove a conflict
				conflictCounts[row][r] = conflictCounts[row][r] - 1;
				conflictCounts[row][col] = conflictCounts[row][col] - 1;
			}
		}
		// check row
		for (int c = 0; c < 9; c++) {
			if ((puzzle.cells[c][col] == value) && c != row) {
				// weve found the same value in this row - remove a conflict
				conflictCounts[c][col] = conflictCounts[c][col] - 1;
				conflictCounts[row][col] = conflictCounts[row][col] - 1;
			}
		}
		// check block
		int sblockx = 0, sblocky = 0;

		if (row >= 0 && row < 3) {
			sblockx = 0;
		} else if (row >= 2 && row < 6) {
			sblockx = 3;
		} else if (row >= 5 && row < 9) {
			sblockx = 6;
		} else {
			sblockx = 0;
		}

		if (col >= 0 && col < 3) {
			sblocky = 0;
		} else if (col > 2 && col < 6) {
			sblocky = 3;
		} else if (col > 5 && col < 9) {
			sblocky = 6;
		} else {
			sblocky = 0;
		}

		for (int r = sblockx; r < sblockx + 3; r++) {
			for (int c = sblocky; c < sblocky + 3; c++) {
				// Same exclusion as in addConflicts, so block pairs are not removed twice.
				if ((puzzle.cells[r][c] == value) && r != row && c != col) {
					// weve found the same value in this block - remove a
					// conflict
					conflictCounts[r][c] = conflictCounts[r][c] - 1;
					conflictCounts[row][col] = conflictCounts[row][col] - 1;
				}
			}
		}

	}

    /**
     * Recomputes the conflict counts of all cells from the columns, rows and
     * 3x3 boxes
     */
    public final void computeConflicts() {
        // reset all conflicts
        conflictCounts = new int[9][9];
        // The filled cells are put back one by one through addConflicts, so each clashing pair
        // adds one to both of its cells, just as while the board is played.
        int[][] filled = puzzle.cells;
        puzzle.cells = new int[9][9];
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                puzzle.cells[row][col] = filled[row][col];
                if (filled[row][col] != 0) {
                    addConflicts(row, col, filled[row][col]);
                }
            }
        }
    }

}
