package com.fenvabex.console;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Stand-in for the game and its player: the play console. Runs {@link ConsoleSession} (the real
 * app under Robolectric, driven by lines from standard input) through JUnit, then ends the JVM.
 */
public class PlayConsole {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ConsoleSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("console failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
