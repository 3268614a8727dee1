package com.obvovex.sudoku;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the Sudoku MIDlet in MicroEmulator's Headless host, with its own MIDlet class loader and a
 * file record store under user.home, and plays it: keys go to the screen's keyPressed(), commands
 * to the screen's listener through the host's DisplayAccess.
 */
final class Phone {
    final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Ends the MIDlet still running, as the host ends it, and deletes every saved record store, so the next start is a first start. */
    static void wipe() throws Exception {
        MIDlet running = MIDletBridge.getCurrentMIDlet();
        if (running != null && running.getClass().getName().equals("com.obvovex.sudoku.Sudoku")) {
            MIDletBridge.getMIDletAccess(running).destroyApp(true);
            MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext(running));
        }
        File suite = new File(System.getProperty("user.home"), ".microemulator/suite-null");
        File[] stores = suite.listFiles();
        if (stores != null) {
            for (File store : stores) {
                store.delete();
            }
        }
    }

    /** Starts the MIDlet and returns with its splash screen showing. */
    static Phone start() throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        // The MIDlet's class path also gets the test resources (messages_qq*.properties).
        String testResources = Phone.class.getProtectionDomain().getCodeSource().getLocation().toString();
        Headless.main(new String[] {"--rms", "file", "--appclasspath", testResources, "com.obvovex.sudoku.Sudoku"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == before) {
            throw new AssertionError("the MIDlet did not start");
        }
        Phone phone = new Phone(midlet);
        phone.await("SplashCanvas");
        return phone;
    }

    /** Starts the MIDlet and skips the splash with a key, as a player may. */
    static Phone startAtMenu() throws Exception {
        Phone phone = start();
        phone.key(phone.keyCode(Canvas.FIRE));
        phone.await("OptionMenuCanvas");
        return phone;
    }

    /** The screen on show, or null once the MIDlet has ended. */
    Displayable screen() {
        return MIDletBridge.getCurrentMIDlet() == midlet ? Display.getDisplay(midlet).getCurrent() : null;
    }

    /** Waits until a screen of the given class shows, and returns it. */
    Displayable await(String className) throws InterruptedException {
        Displayable screen = null;
        for (int i = 0; i < 400; i++) {
            screen = screen();
            if (screen != null && screen.getClass().getSimpleName().equals(className)) {
                return screen;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("expected " + className + " but showing " + screen);
    }

    /** Waits until another screen than the given one shows, and returns it. */
    Displayable next(Displayable before) throws InterruptedException {
        for (int i = 0; i < 200 && screen() == before; i++) {
            Thread.sleep(20);
        }
        return screen();
    }

    int keyCode(int gameAction) {
        return ((Canvas) screen()).getKeyCode(gameAction);
    }

    void key(int keyCode) throws Exception {
        Displayable screen = screen();
        screen.getClass().getMethod("keyPressed", int.class).invoke(screen, keyCode);
    }

    /** FIRE on the cell under the cursor, then a digit key. */
    void enter(char digit) throws Exception {
        key(keyCode(Canvas.FIRE));
        key(digit);
    }

    void action(int gameAction, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(keyCode(gameAction));
        }
    }

    /** Sends one of Sudoku's commands (okCommand, ...) to the screen's listener, as the host does, and returns the next screen. */
    Displayable command(String name) throws Exception {
        Displayable before = screen();
        Command command = (Command) midlet.getClass().getField(name).get(null);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, before);
        return next(before);
    }

    /** Moves the menu's selection to the first row that starts with the label and presses FIRE. */
    Displayable choose(String label) throws Exception {
        Displayable menu = await("OptionMenuCanvas");
        List<String> labels = rows();
        int row = 0;
        while (row < labels.size() && !labels.get(row).startsWith(label)) {
            row++;
        }
        if (row == labels.size()) {
            throw new AssertionError(label + " not in " + labels);
        }
        int selected = (Integer) get(menu, "selectedIndex");
        action(row < selected ? Canvas.UP : Canvas.DOWN, Math.abs(row - selected));
        key(keyCode(Canvas.FIRE));
        return next(menu);
    }

    /** The labels of the menu on screen. */
    List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (String[] row : (String[][]) get(screen(), "options")) {
            rows.add(row[0]);
        }
        return rows;
    }

    /** From the main menu: Play, New Game, then the board's row; returns the board. */
    Displayable openBoard(String row) throws Exception {
        choose("Play");
        choose("New Game");
        choose(row);
        return await("SudokuCanvas");
    }

    /** The board's SavedGame field (cells, puzzle, solution, ...). */
    Object game(String field) {
        return get(get(screen(), "puzzle"), field);
    }

    /**
     * Fills every empty cell of a board just opened from its solution, the cursor going right
     * along each row and down, wrapping back to the top left; the cell at (wrongX, wrongY) gets
     * a wrong digit.
     */
    void solve(int wrongX, int wrongY) throws Exception {
        int[][] givens = (int[][]) game("puzzle");
        int[][] answer = (int[][]) game("solution");
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (givens[x][y] == 0) {
                    enter((char) ('0' + (x == wrongX && y == wrongY ? answer[x][y] % 9 + 1 : answer[x][y])));
                }
                action(Canvas.RIGHT, 1);
            }
            action(Canvas.DOWN, 1);
        }
    }

    /** Checks the solved board on screen and ends the fireworks with a key; returns the prize-draw question. */
    Displayable checkSolved() throws Exception {
        command("checkCommand");
        await("FireworksCanvas");
        key(keyCode(Canvas.FIRE));
        return await("AlertCanvas");
    }

    List<String> commandLabels() throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        List<String> labels = new ArrayList<String>();
        for (Object command : (Vector<?>) getCommands.invoke(screen())) {
            labels.add(((Command) command).getLabel());
        }
        return labels;
    }

    /** Paints the screen into an image and returns its pixels, row by row. */
    int[] paint() throws Exception {
        return paint(screen());
    }

    int[] paint(Displayable screen) throws Exception {
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.getClass().getMethod("paint", javax.microedition.lcdui.Graphics.class).invoke(screen, image.getGraphics());
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        image.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        return pixels;
    }

    void pause() {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
    }

    void resume() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).startApp();
    }

    Object call(Object target, String method) throws Exception {
        Method m = target.getClass().getMethod(method);
        return m.invoke(target);
    }

    /** Calls a static method of a game class, loaded as the host loaded the game. */
    Object callStatic(String className, String method, Class<?>[] types, Object... args) throws Exception {
        Class<?> c = midlet.getClass().getClassLoader().loadClass(className);
        return c.getMethod(method, types).invoke(null, args);
    }

    /** Creates an object of a game class, loaded as the host loaded the game. */
    Object create(String className, Class<?>[] types, Object... args) throws Exception {
        return midlet.getClass().getClassLoader().loadClass(className).getConstructor(types).newInstance(args);
    }

    static Object get(Object target, String name) {
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name + " in " + target.getClass());
    }
}
