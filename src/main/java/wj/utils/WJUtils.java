package wj.utils;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The message bridge between the game and the SDK's modules.
 * <p>
 * Game to SDK: {@link #receiveCppMessage(int, int, String)} and
 * {@link #receiveCppMessageAndReturn(int, String)}. SDK to game: the sendMessageToCpp family, which
 * calls the Lua global function {@link #LUA_FUNCTION} (Cocos) or UnitySendMessage on
 * {@link #UNITY_OBJECT}.{@link #UNITY_METHOD} (Unity) with the value "msg|tag|param".
 */
public class WJUtils {

    public static final String LUA_FUNCTION = "WJUtils_onJavaMessage";
    public static final String UNITY_OBJECT = "WJUtils";
    public static final String UNITY_METHOD = "OnJavaMessage";

    /** Tag of the game's latest message; replies without an explicit tag carry it back. */
    public static int tag;

    /**
     * Posts work to the UI thread from whatever thread the game calls in on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The game sends a message: each module gets it on the main thread, in priority order. */
    public static void receiveCppMessage(final int msg, final int tag, final String param) {
        // Set on the calling thread before the modules run. A later message overwrites it even if
        // this one is still queued.
        WJUtils.tag = tag;
        // Off the main thread this returns before any module has seen the message.
        runOnMainThread(() -> {
            for (IModule module : ModuleProvider.get().getGameModules()) {
                module.onReceiveCppMessage(msg, param);
            }
        });
    }

    /** The game asks a question: the first module's non-null answer, else null. */
    public static String receiveCppMessageAndReturn(final int msg, final String param) {
        // Stops at the first non-null answer, so earlier modules shadow later ones for the same
        // msg.
        Callable<String> ask = () -> {
            for (IModule module : ModuleProvider.get().getGameModules()) {
                String answer = module.onReceiveCppMessageAndReturn(msg, param);
                if (answer != null) {
                    return answer;
                }
            }
            return null;
        };
        try {
            // Runs inline on the main thread: posting and then waiting from it would block
            // forever.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return ask.call();
            }
            FutureTask<String> task = new FutureTask<>(ask);
            mainHandler.post(task);
            // Blocks the calling thread until the main thread has run ask.
            return task.get();
        } catch (Exception e) {
            LogUtils.E("receiveCppMessageAndReturn " + msg + " failed: " + e);
            return null;
        }
    }

    public static void sendMessageToCpp(int msg, String param) {
        sendMessageToCpp(msg, tag, param);
    }

    public static void sendMessageToCpp(final int msg, final int tag, final String param) {
        if (GameUtils.isUnityGame()) {
            sendToUnity(msg, tag, param);
            return;
        }
        // A null param becomes empty, e.g. msg 53, tag 1, null gives "53|1|".
        final String value = msg + "|" + tag + "|" + (param == null ? "" : param);
        // The Lua call is made on the Cocos GL thread, not the caller's.
        Cocos2dxHelper.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_FUNCTION, value));
    }

    public static void sendMessageToCppOnlyUnity(int msg, String param) {
        sendMessageToCppOnlyUnity(msg, tag, param);
    }

    /**
     * Does nothing for Cocos games.
     */
    public static void sendMessageToCppOnlyUnity(int msg, int tag, String param) {
        if (GameUtils.isUnityGame()) {
            sendToUnity(msg, tag, param);
        }
    }

    private static void sendToUnity(int msg, int tag, String param) {
        try {
            // Looked up by reflection so no Unity class is referenced at compile time. Any failure
            // is only logged.
            Class<?> player = Class.forName(GameUtils.UNITY_PLAYER_CLASS);
            Method send = player.getMethod("UnitySendMessage", String.class, String.class, String.class);
            send.invoke(null, UNITY_OBJECT, UNITY_METHOD, msg + "|" + tag + "|" + (param == null ? "" : param));
        } catch (Exception e) {
            LogUtils.E("UnitySendMessage failed: " + e);
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
