/*
 * Plays a solved board through to the prize-draw entry form and checks both outcomes of sending
 * it. The first test starts stubs/PrizeServer.java in its own JVM and checks both the reply shown
 * and the line the server appended. The second sends with no server listening and expects the
 * Connection alert. Both tests end on the main menu, whose first row is Play.
 */
package com.obvovex.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** J6: a solved board's entry goes to the prize draw at the edition's posturl. */
public class PrizeDrawTest {
    @Before
    public void firstStart() throws Exception {
        Phone.wipe();
    }

    /** Checks the board on screen, which is solved, and says Yes to the prize-draw question. */
    private static Form checkAndEnter(Phone phone) throws Exception {
        phone.checkSolved();
        phone.command("yesCommand");
        return (Form) phone.await("Form");
    }

    @Test
    public void theEntryIsPostedAndTheServersReplyShown() throws Exception {
        File entries = File.createTempFile("prize-entries", ".txt");
        // Deleting the file makes the server find none and number this entry 1, which the reply
        // and the stored line are both matched against.
        entries.delete();
        String java = System.getProperty("java.home") + "/bin/java";
        Process server = new ProcessBuilder(java, "stubs/PrizeServer.java", entries.getPath()).redirectErrorStream(true).start();
        try {
            // Reads the server's first printed line, which it writes only after server.start(), so
            // the entry is not sent before the port is listening.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            Phone phone = Phone.startAtMenu();
            phone.openBoard("Morning. Easy");
            phone.solve(-1, -1);
            Form form = checkAndEnter(phone);
            ((TextField) form.get(0)).setString("Ann Smith");
            ((TextField) form.get(1)).setString("0123456789");
            phone.command("sendCommand");
            Displayable reply = phone.await("HelpCanvas");
            String text = (String) Phone.get(reply, "m_sHelpStr");
            // The server divides the posted milliseconds by 1000 and formats hh:mm:ss, so a solve
            // under ten seconds shows as 00:00:0 and one digit.
            assertTrue(text, text.matches("Thank you, Ann Smith\\. Your solution of board 101 in 00:00:0\\d is entry number 1 .*"));
            List<String> lines = Files.readAllLines(entries.toPath());
            assertEquals(1, lines.size());
            // The fields come in the server's order, joined by tabs: number, board, time, name,
            // phone, edition, origno.
            assertTrue(lines.get(0), lines.get(0).matches("1\t101\t00:00:0\\d\tAnn Smith\t0123456789\tStandard\t1"));
            phone.command("okCommand");
            assertEquals("Play", phone.rows().get(0));
        } finally {
            server.destroy();
            // Waiting for the process to end first means the file is deleted only once the server
            // can no longer append to it.
            server.waitFor();
            entries.delete();
        }
    }

    @Test
    public void withNoServerTheConnectionAlertLeadsToTheMainMenu() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.openBoard("Morning. Easy");
        phone.solve(-1, -1);
        checkAndEnter(phone);
        phone.command("sendCommand");
        Displayable alert = phone.await("AlertCanvas");
        assertEquals("Connection", Phone.get(alert, "m_sTitle"));
        phone.command("okCommand");
        assertEquals("Play", phone.rows().get(0));

        // This second round shows that Cancel on the entry form also returns to the main menu.
        phone.openBoard("Morning. Easy");
        checkAndEnter(phone);
        phone.command("cancelCommand");
        assertEquals("Play", phone.rows().get(0));
    }
}
