/*
 * Runs a sudoku game on a MIDP device as a small state machine over screens. startApp loads
 * edition defaults and saved preferences, shows a splash screen, and postSplash then opens the
 * main menu. displayMenu builds one of four option menus and records it in menuState, so callEvent
 * can act on the chosen row; commandAction routes the shared soft-key commands by screenState,
 * which is set whenever a dialog or menu is shown. The fields savedPuzzle, currentBoardState and
 * the three display flags carry data between the menus, the board canvas and the prize-send
 * screen. pauseApp and destroyApp capture the board through finish and write the puzzle id and
 * flags to the "app" record store, which loadAppInfo reads on the next start.
 */
package com.obvovex.sudoku;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.SplashCanvas;
import unnamed.SavedGame;
import unnamed.HelpCanvas;
import unnamed.BoardList;
import unnamed.AlertCanvas;
import unnamed.Localizer;
import unnamed.OptionMenuCanvas;
import unnamed.FireworksCanvas;
import unnamed.Branding;
import unnamed.PrizeSendScreen;
import unnamed.SudokuCanvas;
import unnamed.ResourceLoader;

/**
 * Each add*Command helper registers this object as listener, so every command pressed on any
 * screen arrives at commandAction and is told apart by identity and by screenState.
 */
public class Sudoku extends MIDlet implements CommandListener {
  /**
   * The object used to manage the display of the MIDlet.
   */
  private Display display;
  /**
   * The main canvas on which the sudoku is drawn.
   */
  private SudokuCanvas board;
  /**
   * Public and built in loadAppInfo from the key=value pairs of the branding resource.
   */
  public Branding branding;
  /**
   * The option menu built most recently; selectCommand reads its selectedIndex, so it has to be
   * the menu on screen.
   */
  private OptionMenuCanvas menu;
  private PrizeSendScreen prizeSendScreen;
  /**
   * Which menu displayMenu last built: 0 main, 1 new game or resume, 2 settings, 3 board list;
   * callEvent reads row indexes against it.
   */
  private int menuState = 0;
  /**
   * The current flags start from the edition file, may then be overridden by the record store, and
   * are toggled in settings.
   */
  private boolean displayHints = false;
  private boolean highlightErrors = true;
  private boolean highlightOriginals = true;
  /**
   * The default flags come only from the edition file; resetAll copies them back into the current
   * flags.
   */
  private boolean defaultDisplayHints = false;
  private boolean defaultHighlightOriginals = true;
  private boolean defaultHighlightErrors = true;
  private String edition = "";
  private String postUrl = "";
  public String origNo = "";
  /**
   * Tells which dialog the shared commands answer: 1 reset prompt, 2 menu or help, 3
   * wrong-solution prompt, 4 prize prompt, 5 prize form, 6 connection failure, 7 send reply.
   */
  private int screenState = 0;
  /**
   * Id of the chosen puzzle from BoardList.getId; kept as record 1 and passed to SudokuCanvas and
   * SavedGame.
   */
  private String savedPuzzle = "";
  /**
   * The string returned by board.finish(); it is sent with the prize entry and is never written to
   * the record store.
   */
  private String currentBoardState = "";
  /**
   * When true, picking a row in the board list opens that puzzle at once; when false, the pick is
   * only stored and the main menu returns.
   */
  private boolean loadBoardOnSelect = false;
  /**
   * Static and built once when the class loads, with localized labels; commandAction compares
   * against these exact instances.
   */
  public static final Command exitCommand = new Command(Localizer.getMessage("Exit"),
                                                         Command.STOP, 0);
  public static final Command menuCommand = new Command(Localizer.getMessage("Menu"),
                                                        Command.SCREEN, 1);
  public static final Command okCommand = new Command(Localizer.getMessage("Ok"),
                                                      Command.OK, 1);
  public static final Command cancelCommand = new Command(Localizer.getMessage("Cancel"),
                                                          Command.CANCEL, 1);
  public static final Command backCommand = new Command(Localizer.getMessage("Back"),
                                                        Command.BACK, 1);
  public static final Command checkCommand = new Command(Localizer.getMessage("Check"),
                                                         Command.SCREEN, 1);
  public static final Command yesCommand = new Command(Localizer.getMessage("Yes"),
                                                       Command.OK, 1);
  public static final Command noCommand = new Command(Localizer.getMessage("No"),
                                                      Command.CANCEL, 1);
  public static final Command selectCommand = new Command(Localizer.getMessage("Select"),
                                                          Command.OK, 1);
  public static final Command sendCommand = new Command(Localizer.getMessage("Send"),
                                                        Command.OK, 1);
  private BoardList puzzleList;
  private SplashCanvas splashScreen;

  /**
   * Creates a new menu MIDlet.
   */
  public Sudoku() {
    display = Display.getDisplay(this);
  }

  public void startApp() {
    // The list is built here because pauseApp sets it to null, and startApp runs again when the
    // MIDlet resumes.
    puzzleList = new BoardList();
    // Settings are loaded before any menu or board reads the flags.
    loadAppInfo();
    splashScreen = new SplashCanvas(this);
    splashScreen.start();
    display.setCurrent(splashScreen);
  }

  public void postSplash() {
    // postSplash continues startup once the splash is done: it drops the splash reference and
    // opens the main menu.
    splashScreen = null;
    displayMenu(0);
  }

  public String getEdition() {
    return edition;
  }

  public String getPostURL() {
    return postUrl;
  }

  public boolean displayHints() {
    return displayHints;
  }

  public boolean highlightErrors() {
    return highlightErrors;
  }

  public boolean highlightOriginals() {
    return highlightOriginals;
  }

  public void pauseApp() {
    if (board != null) {
      // finish captures the board's state before the canvas is dropped, so a board that is open is
      // not lost on pause.
      currentBoardState = board.finish();
    }
    saveAppInfo();
    board = null;
    menu = null;
    puzzleList = null;
  }

  public void loadAppInfo() {
    ResourceLoader resourceLoader = new ResourceLoader();
    // Missing keys leave the field initializers in place, for example edition stays empty.
    Hashtable edDetails = resourceLoader.loadDelimited("/com/samplesoft/sudoku/data/app.enc",
                                                       '=');
    Hashtable brandingDetails = resourceLoader.loadDelimited(
        "/com/samplesoft/sudoku/data/branding.enc", '=');
    branding = new Branding(brandingDetails);
    if (edDetails.containsKey("edition")) {
      edition = (String) edDetails.get("edition");
    }
    if (edDetails.containsKey("posturl")) {
      postUrl = (String) edDetails.get("posturl");
    }
    if (edDetails.containsKey("origno")) {
      origNo = (String) edDetails.get("origno");
    }
    if (edDetails.containsKey("highlightOriginals")) {
      // Only the exact text "true" turns a flag on; any other value turns it off, and both the
      // current flag and its default are set.
      if (((String) edDetails.get("highlightOriginals")).equals("true")) {
        defaultHighlightOriginals = true;
        highlightOriginals = true;
      }
      else {
        defaultHighlightOriginals = false;
        highlightOriginals = false;
      }
    }
    if (edDetails.containsKey("highlightErrors")) {
      if (((String) edDetails.get("highlightErrors")).equals("true")) {
        defaultHighlightErrors = true;
        highlightErrors = true;
      }
      else {
        defaultHighlightErrors = false;
        highlightErrors = false;
      }
    }
    if (edDetails.containsKey("displayHints")) {
      if (((String) edDetails.get("displayHints")).equals("true")) {
        defaultDisplayHints = true;
        displayHints = true;
      }
      else {
        defaultDisplayHints = false;
        displayHints = false;
      }
    }
    // Records 1 to 4 follow the layout that saveAppInfo writes, and they override the current
    // flags but never the defaults.
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("app", true); // this method will open a
      // record store or create
      // one if it doesn't exist
      if (rs.getNumRecords() > 0) { // this will return the number of records.
        // if we have a record, use it
        if (rs.getRecord(1) != null) { // if there is a saved puzzle,
          // load it
          savedPuzzle = new String(rs.getRecord(1));
        }
        else {
          savedPuzzle = "";
        }
        // Record 2 turns hints on only for "true", while records 3 and 4 turn their flag off only
        // for "false", so any other text there leaves it on.
        if (rs.getRecord(2).length > 0) {
          if (new String(rs.getRecord(2)).equals("true")) {
            displayHints = true;
          }
          else {
            displayHints = false;
          }
        }
        if (rs.getRecord(3).length > 0) {

          if (new String(rs.getRecord(3)).equals("false")) {
            highlightOriginals = false;
          }
          else {
            highlightOriginals = true;
          }
        }
        if (rs.getRecord(4).length > 0) {
          if (new String(rs.getRecord(4)).equals("false")) {
            highlightErrors = false;
          }
          else {
            highlightErrors = true;
          }
        }

      }
      // close the record store
      rs.closeRecordStore();
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The store is closed here as well, so it is also closed when reading fails partway.
      try{
      rs.closeRecordStore();
      }
      catch (Exception e) {
      }
  }
}

  public void saveAppInfo() {
    RecordStore rs = null;
    try {
      // Record 1 stores the saved puzzle
      // Record 2 stores the display hints
      rs = RecordStore.openRecordStore("app", true); // this method will open a
      // record store or create
      // one if it doesn't exist
      if (rs.getNumRecords() == 0) { // if there are no records, add all the
        // record slots
        rs.addRecord(null, 0, 0); // record 1: saved puzzle
        rs.addRecord(null, 0, 0); // record 2: display hints
        rs.addRecord(null, 0, 0); // record 3: highlight originals
        rs.addRecord(null, 0, 0); // record 4: highlight errors
      }
      // Each value is stored as the bytes of its text; for example a displayHints of true makes
      // record 2 hold "true", which loadAppInfo compares against.
      rs.setRecord(1, savedPuzzle.getBytes(), 0, savedPuzzle.getBytes().length);
      rs.setRecord(2, String.valueOf(displayHints).getBytes(), 0,
                   String.valueOf(displayHints).getBytes().length);
      rs.setRecord(3, String.valueOf(highlightOriginals).getBytes(), 0,
                   String.valueOf(highlightOriginals).getBytes().length);
      rs.setRecord(4, String.valueOf(highlightErrors).getBytes(), 0,
                   String.valueOf(highlightErrors).getBytes().length);

      rs.closeRecordStore(); // close the record store
      rs = null;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * On success the reply text is shown with OK under screenState 7; on failure an OK-only alert is
   * shown under screenState 6. OK returns to the main menu in both cases, and the prize screen is
   * closed either way.
   */
  public void sendCompleted(boolean success) {
    if (success) {
      HelpCanvas replyDialog = new HelpCanvas(prizeSendScreen.helpText);
      screenState = 7;
      addOkCommand(replyDialog);
      display.setCurrent(replyDialog);
      prizeSendScreen.close();
    }
    else {
      screenState = 6;
      showMessage(Localizer.getMessage("Connection"),
                  Localizer.getMessage("Sorry,_but_it_was_not_possible_to_connect_to_sudoku.se"),
                  2);
      prizeSendScreen.close();
    }
  }

  public void commandAction(Command c, Displayable s) {
    try {
      // The exit path saves through destroyApp before the device is told the MIDlet is finished.
      if (c == exitCommand) {
        destroyApp(false);
        notifyDestroyed();
      }
      if (c == menuCommand) {
        // Leaving the board through Menu keeps its finished state in currentBoardState for a later
        // prize entry.
        if (board != null) {
          currentBoardState = board.finish();
        }
        board = null;
        displayMenu(0);
      }

      if (c == okCommand) {
        switch (screenState) {
          // State 1 is the reset prompt, so OK and Yes both wipe the data and then show the
          // settings menu again.
          case 1:
            resetAll();
            displayMenu(2);
            break;
          case 6:
            displayMenu(0);
            break;
          case 7:
            displayMenu(0);
            break;
        }
      }
      else if (c == cancelCommand) {
        switch (screenState) {

          case 1:
            displayMenu(2);
            break;
          case 5:
            displayMenu(0);
        }
      }
      else if (c == backCommand) {
        switch (screenState) {
          case 2:
            displayMenu(0);
            break;
        }
      }
      else if (c == checkCommand) { // Finish
        // markComplete runs before finish only on a correct board, so finish sees the completed
        // mark.
        boolean solved = board.isSolved();
        if (solved) {
          board.markComplete();
        }
        currentBoardState = board.finish();
        // The board list is read again after finish.
        puzzleList = new BoardList();
        if (solved) {
          screenState = 4;
          // After the fireworks, postFireworks asks about the prize draw under screenState 4.
          FireworksCanvas fanim = new FireworksCanvas(this);
          display.setCurrent(fanim);
        }
        else {
          // Yes reopens the same puzzle with state 3 and No returns to the main menu.
          screenState = 3;
          showMessage(Localizer.getMessage("I'm_Sorry"),
                      Localizer.getMessage("You're_solution_is_incorrect!_Continue?"),
                      1);
        }
      }
      else if (c == yesCommand) {
        switch (screenState) {
          case 1:
            resetAll();
            displayMenu(2);
            break;
          case 3:
            // A new canvas is built from savedPuzzle and replaces the board that was finished.
            board = new SudokuCanvas(this, savedPuzzle, true);
            addExitCommand(board);
            addMenuCommand(board);
            display.setCurrent(board);
            break;
          case 4:
            prizeSendScreen = new PrizeSendScreen(this);
            // State 5 lets Cancel on the prize form return to the main menu.
            screenState = 5;
            display.setCurrent(prizeSendScreen.form);
            break;
        }
      }
      else if (c == noCommand) {
        switch (screenState) {
          case 1:
            displayMenu(2);
            break;
          case 3:
            displayMenu(0);
            break;
          case 4:
            displayMenu(0);
            break;
        }
      }
      else if (c == selectCommand) {
        // The row index is read from the menu on screen and acted on by callEvent according to
        // menuState.
        callEvent(menu.selectedIndex);
      }
      else if (c == sendCommand) {
        // The puzzle id and the finished board state go to the prize send, which reports back
        // through sendCompleted.
        prizeSendScreen.send(savedPuzzle, currentBoardState, display);
      }
    }
    catch (Exception e) {
    }
  }

  public void postFireworks() {
    showMessage(Localizer.getMessage("Congratulations"),
                Localizer.getMessage("Would_you_like_enter_your_solution_into_the_sudoku.se_prize_draw?"),
                1);
  }

  /**
   * commandType 0 gives Cancel and OK, 1 gives No and Yes, and 2 gives OK alone. Callers set
   * screenState before calling, so the answer is routed to the right case.
   */
  private void showMessage(String header, String body, int commandType) {
    Displayable dalert = new AlertCanvas(header, body, this);
    switch (commandType) {
      case 0:
        dalert.addCommand(cancelCommand);
        dalert.addCommand(okCommand);
        break;
      case 1:
        dalert.addCommand(noCommand);
        dalert.addCommand(yesCommand);
        break;
      case 2:
        dalert.addCommand(okCommand);
        break;
    }
    dalert.setCommandListener(this);
    display.setCurrent(dalert);
  }

  /**
   * Called when MIDlet is stopped.
   * @param unconditional If true, then the cleanups should be done regardless
   *   of the unconditional nature of the stopping.
   */
  public void destroyApp(boolean unconditional) {
    // Same save sequence as pauseApp: capture the board, write the record store, then drop the
    // screens.
    if (board != null) {
      currentBoardState = board.finish();
    }
    saveAppInfo();
    board = null;
    menu = null;
    puzzleList = null;
  }

  /**
   * Deletes every record store this suite can list, not just "app". Settings go back to the
   * edition defaults, the saved puzzle id is cleared and the board list is read again, without
   * the deleted times.
   */
  public void resetAll() {
    try {
      // The next saveAppInfo finds no "app" store and creates the four slots again.
      String[] allRecords = RecordStore.listRecordStores();
      for (int i = 0; i < allRecords.length; i++) {
        RecordStore.deleteRecordStore(allRecords[i]);
      }
      board = null;
      savedPuzzle = "";
      puzzleList = new BoardList();
      highlightOriginals = defaultHighlightOriginals;
      highlightErrors = defaultHighlightErrors;
      displayHints = defaultDisplayHints;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Displays the menu.
   */
  public void displayMenu(int menuState) {
    // Each row is a label and a value; only the settings rows fill the value column, with "true"
    // or "false".
    String[][] data;
    switch (menuState) {
      case 3:
        // The board-list menu uses the list's rows directly, so its row index matches
        // puzzleList.getId(index).
        data = puzzleList.rows;
        menu = new OptionMenuCanvas(data, this);
        this.menuState = menuState;
        // State 2 makes Back return to the main menu.
        screenState = 2;
        addBackCommand(menu);
        addSelectCommand(menu);
        break;
      case 2:
        data = new String[5][2];
        data[0][0] = Localizer.getMessage("Display_Hints");
        data[0][1] = String.valueOf(displayHints);
        data[1][0] = Localizer.getMessage("Highlight_Originals");
        data[1][1] = String.valueOf(highlightOriginals);
        data[2][0] = Localizer.getMessage("Highlight_Errors");
        data[2][1] = String.valueOf(highlightErrors);
        data[3][0] = Localizer.getMessage("Reset_All");
        data[4][0] = Localizer.getMessage("Go_Back");

        menu = new OptionMenuCanvas(data, this);
        screenState = 2;
        this.addBackCommand(menu);
        this.addSelectCommand(menu);
        this.menuState = menuState;
        break;
      case 1:
        // Resume is offered only when SavedGame reports a store for the puzzle that is not
        // complete. Setting selectedIndex to 1 puts the cursor on Resume.
        if (SavedGame.storeExists(savedPuzzle) &&
            !SavedGame.isComplete(savedPuzzle)) { // there is a saved
          // record
          data = new String[2][2];
          data[0][0] = Localizer.getMessage("New_Game");
          data[1][0] = Localizer.getMessage("Resume");
          menu = new OptionMenuCanvas(data, this);
          menu.selectedIndex = 1;
        }
        else {
          data = new String[1][2];
          data[0][0] = Localizer.getMessage("New_Game");
          menu = new OptionMenuCanvas(data, this);
        }

        this.addBackCommand(menu);
        this.addSelectCommand(menu);
        screenState = 2;
        this.menuState = menuState;
        break;
      case 0:
        // The main menu adds Exit rather than Back and leaves screenState unchanged.
        data = new String[6][2];
        data[0][0] = Localizer.getMessage("Play");
        data[1][0] = Localizer.getMessage("Board_List");
        data[2][0] = Localizer.getMessage("Settings");
        data[3][0] = Localizer.getMessage("Instructions");
        data[4][0] = Localizer.getMessage("Get_More");
        data[5][0] = Localizer.getMessage("Exit");
        menu = new OptionMenuCanvas(data, this);
        this.menuState = menuState;
        addExitCommand(menu);
        addSelectCommand(menu);
        break;
    }
    // For a menuState with no matching case, the previous menu object is shown again.
    display.setCurrent(menu);
  }

  public void callEvent(int index) {
    switch (menuState) {
      case 3:
        // The pick is stored in every case, so a later Play or Resume uses this puzzle.
        savedPuzzle = puzzleList.getId(index);
        if (loadBoardOnSelect) {
          board = new SudokuCanvas(this, savedPuzzle, true);
          addExitCommand(board);
          addMenuCommand(board);
          display.setCurrent(board);
          loadBoardOnSelect = false;
        }
        else {
          displayMenu(0);
        }
        break;
      case 2:
        switch (index) {
          case 0:
            // Each toggle only changes the field, then the settings menu is rebuilt to show the
            // new value; it reaches the record store at the next pause or exit.
            if (displayHints) {
              displayHints = false;
            }
            else {
              displayHints = true;
            }
            displayMenu(2);
            break;
          case 1:
            if (highlightOriginals) {
              highlightOriginals = false;
            }
            else {
              highlightOriginals = true;
            }
            displayMenu(2);
            break;
          case 2:
            if (highlightErrors) {
              highlightErrors = false;
            }
            else {
              highlightErrors = true;
            }
            displayMenu(2);
            break;
          case 3:
            // State 1 routes Yes to resetAll and No back to settings.
            screenState = 1;
            showMessage(Localizer.getMessage("Are_you_sure?"),
                        Localizer.getMessage("Resetting_will_delete_all_saved_data._Continue?"),
                        1);
            break;
          case 4:
            displayMenu(0);
            break;
        }
        break;
      case 1:
        switch (index) {
          case 0:
            // Makes the board list opened next start the chosen puzzle straight away. The flag is
            // cleared once that board is opened, or when the main menu's Board List is opened.
            loadBoardOnSelect = true;
            displayMenu(3);
            break;
          case 1:
            // Resume opens a canvas on savedPuzzle, the id that SavedGame just checked in
            // displayMenu.
            board = new SudokuCanvas(this, savedPuzzle, true);
            addExitCommand(board);
            addMenuCommand(board);
            display.setCurrent(board);
            break;
        }
        break;
      case 0:
        switch (index) {
          case 0:
            // With exactly one puzzle the choice is skipped: getId(0) becomes savedPuzzle and the
            // board opens. With any other count the new-or-resume menu is shown.
            if (puzzleList.getCount() == 1) {
              savedPuzzle = puzzleList.getId(0);
              board = new SudokuCanvas(this, savedPuzzle, true);
              addExitCommand(board);
              addMenuCommand(board);
              display.setCurrent(board);
            }
            else {
              displayMenu(1);
            }
            break;
          case 1:
            // Browsing from the main menu clears the flag, so a pick there only records the
            // puzzle.
            loadBoardOnSelect = false;
            displayMenu(3);
            break;
          case 2:
            displayMenu(2);
            break;
          case 3:
            HelpCanvas instructionDialog = new HelpCanvas(Localizer.getMessage(
                "InstructionPara1") + Localizer.getMessage("InstructionPara2")
                + Localizer.getMessage("InstructionPara3"));
            // Help screens use state 2, so Back returns to the main menu.
            screenState = 2;
            addBackCommand(instructionDialog);
            display.setCurrent(instructionDialog);
            break;
          case 4:
            HelpCanvas getMoreDialog = new HelpCanvas(Localizer.getMessage(
                "GetMore1") + "\n\n" + Localizer.getMessage("GetMore2"));
            screenState = 2;
            addBackCommand(getMoreDialog);
            display.setCurrent(getMoreDialog);
            break;
          case 5:
            destroyApp(false);
            notifyDestroyed();
            break;
        }
        break;
    }
  }

  /**
   * setCommandListener replaces any earlier listener with this object, so calling the helpers in
   * any order leaves the commands routed here.
   */
  private void addExitCommand(Canvas canvas) {
    canvas.addCommand(exitCommand);
    canvas.setCommandListener(this);
  }

  private void addMenuCommand(Canvas canvas) {
    canvas.addCommand(menuCommand);
    canvas.setCommandListener(this);
  }

  private void addBackCommand(Canvas canvas) {
    canvas.addCommand(backCommand);
    canvas.setCommandListener(this);
  }

  private void addSelectCommand(Canvas canvas) {
    canvas.addCommand(selectCommand);
    canvas.setCommandListener(this);
  }

  private void addOkCommand(Canvas canvas) {
    canvas.addCommand(okCommand);
    canvas.setCommandListener(this);
  }

}
