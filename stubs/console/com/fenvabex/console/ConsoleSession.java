package com.fenvabex.console;

import com.fenvabex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import wj.utils.WJUtils;

/**
 * Stand-in for the game and its player: one play-console session (run by {@link PlayConsole}, not
 * a test). Starts the stand-in server and the app from its launcher activity, then reads lines:
 * "msg|param" sends a game message (tag 1), "?msg|param" prints the answer, "#press text",
 * "#type text" (into the front dialog's text field), "#back", "#wait seconds", "#allow" / "#deny"
 * (the pending permission request), "#photo" (as the camera app), "#speak seconds" / "#blow
 * seconds" (into the microphone, while the clocks move), "#offline" / "#online", "#screen",
 * "#file path" (in the app's files folder). After each line
 * the bridge has printed what the game received; the session prints the new screen, new toasts
 * and the front-most dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleSession {

    private final AppDriver app = new AppDriver();
    private final Microphone microphone = new Microphone();

    @Test
    public void play() throws Exception {
        StandInServer.ensureStarted();
        // The device's media: every sound or video the app plays lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAudioRecord.setSourceProvider(microphone);
        System.out.println("play console: msg|param, ?msg|param, #press <text>, #type <text>, #back, #wait <seconds>,"
                + " #allow, #deny, #photo, #speak <seconds>, #blow <seconds>, #offline, #online, #screen, #file <path>");
        app.launch();
        app.settle();
        app.report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean echo = System.console() == null;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (echo) {
                System.out.println("> " + line);
            }
            try {
                run(line);
                app.settle();
            } catch (Exception | Error e) {
                System.out.println("error: " + e);
            }
            app.report();
        }
        System.out.println("(end of input)");
    }

    private void run(String line) throws Exception {
        if (line.startsWith("#press ")) {
            app.press(line.substring(7).trim());
        } else if (line.startsWith("#type ")) {
            app.type(line.substring(6).trim());
        } else if (line.equals("#back")) {
            app.back();
        } else if (line.startsWith("#wait ")) {
            app.waitFor(Double.parseDouble(line.substring(6).trim()));
        } else if (line.equals("#allow") || line.equals("#deny")) {
            app.answerPermissions(line.equals("#allow"));
        } else if (line.equals("#photo")) {
            app.takePhoto();
        } else if (line.startsWith("#speak ") || line.startsWith("#blow ")) {
            double seconds = Double.parseDouble(line.substring(line.indexOf(' ') + 1).trim());
            microphone.sound(seconds, line.startsWith("#blow "));
            app.waitFor(seconds);
        } else if (line.equals("#offline") || line.equals("#online")) {
            app.setOnline(line.equals("#online"));
        } else if (line.equals("#screen")) {
            app.printScreen();
        } else if (line.startsWith("#file ")) {
            app.printFile(line.substring(6).trim());
        } else if (line.startsWith("?")) {
            String[] parts = split(line.substring(1));
            System.out.println("answer: " + WJUtils.receiveCppMessageAndReturn(Integer.parseInt(parts[0]), parts[1]));
        } else if (!line.startsWith("#")) {
            String[] parts = split(line);
            WJUtils.receiveCppMessage(Integer.parseInt(parts[0]), 1, parts[1]);
        } else {
            System.out.println("unknown command: " + line);
        }
    }

    /** "msg|param" into {msg, param}; the param is "" when there is no "|". */
    private static String[] split(String message) {
        int bar = message.indexOf('|');
        return bar < 0 ? new String[] {message.trim(), ""}
                : new String[] {message.substring(0, bar).trim(), message.substring(bar + 1)};
    }
}
