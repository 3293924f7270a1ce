package com.fenvabex.libpromo;

/**
 * Events of a promotion of the studio's own games (full-screen promotion, more-games page).
 */
public interface IPromoteAdListener {

    void onShown();

    void onClose();

    /**
     * The interstitial calls this before a click closes it, so onClose follows.
     */
    void onClick();

    /** Empty defaults, for listeners that need only some of the events. */
    class PromoteAdDefaultListener implements IPromoteAdListener {
        @Override
        public void onShown() {
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onClick() {
        }
    }
}
