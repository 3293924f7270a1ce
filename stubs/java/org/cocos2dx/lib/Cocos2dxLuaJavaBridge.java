package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cocos2d-x engine's Lua bridge: instead of calling into Lua it records each call
 * as "functionName value" (read by tests and the play console) and prints "game <- value".
 */
public class Cocos2dxLuaJavaBridge {

    private static final List<String> RECEIVED = new ArrayList<>();

    public static int callLuaGlobalFunctionWithString(String functionName, String value) {
        synchronized (RECEIVED) {
            RECEIVED.add(functionName + " " + value);
        }
        System.out.println("game <- " + value);
        // Always 0 here; the engine calls the Lua function and returns its result.
        return 0;
    }

    /** What the game received so far, oldest first, each as "functionName value". */
    public static List<String> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    public static void clear() {
        synchronized (RECEIVED) {
            RECEIVED.clear();
        }
    }
}
