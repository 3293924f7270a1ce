/*
 * Runs ConsoleSession on a scripted System.in and captures System.out. It expects the consent to
 * pass, the game screen to open, a dialog the script triggers to be printed with its buttons, and
 * the game to receive the button's answer.
 */
package com.fenvabex.console;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PlayConsoleTest {

    @Test
    public void consolePassesConsentAndPrintsWhatTheGameReceives() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        String lines = "#press 同意\n#wait 6\n3|Title|Sure?\n#press 是\n";
        // Both streams are swapped for the session and restored in finally, so later tests keep
        // the real console even if play throws.
        System.setIn(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new ConsoleSession().play();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        assertTrue(text, text.contains("screen: AppActivity"));
        assertTrue(text, text.contains("dialog: Title / Sure? [否] [是]"));
        assertTrue(text, text.contains("game <- -1|1|Y"));
    }
}
