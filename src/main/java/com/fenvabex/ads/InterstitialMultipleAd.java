/*
 * A single CDCalculator is handed to every source as it is added, so a play that finishes on any
 * source blocks all of them for the interval. Readiness checks and shows both go through
 * AdElements.firstReady, which also calls doCacheCheck on every source that is not ready.
 */
package com.fenvabex.ads;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.utils.LogUtils;

/**
 * The interstitials of all sources as one: shows the first ready one in the rules' priority,
 * unless the cooldown after the last play (interShowInterval seconds) still runs.
 */
public class InterstitialMultipleAd {

    private final AdElements<IGameInterstitial> elements = new AdElements<>();
    /**
     * The interval is read once, when this object is built; later changes to the rules do not
     * change this cooldown.
     */
    private final CDCalculator cdCalculator =
            new CDCalculator(AdManager.get().getInterstitialRules().getInterShowInterval());

    public void addAdElement(String name, IGameInterstitial ad) {
        ad.setCDCalculator(cdCalculator);
        elements.add(name, ad);
    }

    public void showInterstitial() {
        if (cdCalculator.isCoolingDown()) {
            LogUtils.D("inter is cooling down.");
            return;
        }
        IGameInterstitial ad = firstReady();
        if (ad == null) {
            LogUtils.D("no inter ready.");
        } else {
            ad.showInterstitial();
        }
    }

    public boolean isInterstitialReady() {
        // Because this goes through firstReady, merely asking whether an ad is ready also starts
        // loads on the sources that are not.
        return firstReady() != null;
    }

    public void destroyInterstitial() {
        for (IGameInterstitial ad : elements.all()) {
            ad.destroyInterstitial();
        }
    }

    private IGameInterstitial firstReady() {
        // The priority is read from AdManager on every call, so new rules apply at the next show
        // or readiness check.
        return elements.firstReady(AdManager.get().getInterstitialRules().getInterPriority(),
                IGameInterstitial::isInterstitialReady, IGameInterstitial::doCacheCheck);
    }
}
