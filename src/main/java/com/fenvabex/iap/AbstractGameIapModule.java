package com.fenvabex.iap;


import com.fenvabex.modules.IModule;
import com.fenvabex.utils.LogUtils;

/**
 * Base of a channel's pay module: purchase message 11 goes to doPurchase(productCode), exit
 * message 16 to showCustomExitDialog() when the channel asks for its own exit dialog, and
 * unfinished orders are checked each time the game comes back to the front.
 */
public abstract class AbstractGameIapModule implements IModule {

    /** Starts the purchase of productCode; on success the module sends 11 with it back. */
    protected void doPurchase(String productCode) {
        LogUtils.D("iap purchase " + productCode);
    }

    /** True when the channel shows its own exit dialog for message 16. */
    protected boolean enableCustomExitDialog() {
        return false;
    }

    protected void showCustomExitDialog() {
        LogUtils.D("iap custom exit dialog");
    }

    /** Delivers orders that were paid but not yet given to the game. */
    protected void checkUnFinishOrder() {
        LogUtils.D("iap check unfinished orders");
    }

    @Override
    public void onReceiveCppMessage(int msg, String param) {
        switch (msg) {
            case 11:
                // param is the product code exactly as the game sent it.
                doPurchase(param);
                break;
            case 16:
                // Without a custom exit dialog, message 16 is ignored here.
                if (enableCustomExitDialog()) {
                    showCustomExitDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String onReceiveCppMessageAndReturn(int msg, String param) {
        // Returns null for every message.
        return null;
    }

    @Override
    public void onActivityResume() {
        // Runs on every resume, so orders paid while the game was away are delivered on its
        // return.
        checkUnFinishOrder();
    }
}
