/*
 * Checks the message path through ModuleProvider: modules are listed by descending
 * @ModulePriority, with an unannotated module counting as 0. Message 33 answers "Android" and an
 * unknown number answers null. Message 3 with tag 42 shows a dialog, and its positive button makes
 * exactly one bridge call whose reply carries tag 42 and Y.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.fenvabex.AppActivity;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModulePriority;
import com.fenvabex.modules.ModuleProvider;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WJUtilsTest {

    private static int priority(IModule module) {
        ModulePriority priority = module.getClass().getAnnotation(ModulePriority.class);
        return priority == null ? 0 : priority.value();
    }

    @Test
    public void messagesReachTheModulesInPriorityOrderAndRepliesCarryTheRequestTag() {
        Robolectric.buildActivity(AppActivity.class).setup();
        List<IModule> modules = ModuleProvider.get().getGameModules();
        assertTrue(modules.size() > 1);
        // Neighbours only need >=, so modules of equal priority may come in any order.
        for (int i = 1; i < modules.size(); i++) {
            assertTrue(priority(modules.get(i - 1)) >= priority(modules.get(i)));
        }

        assertEquals("Android", WJUtils.receiveCppMessageAndReturn(33, ""));
        assertNull(WJUtils.receiveCppMessageAndReturn(424242, ""));

        // Clearing first leaves only this dialog's answer in the bridge list, which the final
        // toString comparison requires.
        Cocos2dxLuaJavaBridge.clear();
        WJUtils.receiveCppMessage(3, 42, "Title|Sure?");
        // The dialog is shown through the main looper, so it exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + WJUtils.LUA_FUNCTION + " -1|42|Y]", Cocos2dxLuaJavaBridge.received().toString());
    }
}
