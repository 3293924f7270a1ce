package com.fenvabex.ads;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.utils.LogUtils;

/**
 * The banners of all sources as one: shows the first ready one in the rules' priority at the
 * game's position; a banner that is not ready is asked to load (its showBanner loads it). After the
 * player closes a banner none shows for bannerShowInterval seconds.
 */
public class BannerMultipleAd {

    private final AdElements<IGameBanner> elements = new AdElements<>();
    /**
     * The interval is read once here, so the banner rules must be set before this object is made.
     * Every banner shares this cooldown, so a close of any one blocks them all.
     */
    private final CDCalculator cdCalculator =
            new CDCalculator(AdManager.get().getBannerRules().getBannerShowInterval());
    private IGameBanner shownBanner;

    public void addAdElement(String name, IGameBanner ad) {
        ad.setCDCalculator(cdCalculator);
        elements.add(name, ad);
    }

    public void showBanner(final String position) {
        if (cdCalculator.isCoolingDown()) {
            LogUtils.D("banner is cooling down.");
            return;
        }
        IGameBanner ad = elements.firstReady(AdManager.get().getBannerRules().getBannerPriority(),
                IGameBanner::isBannerReady, banner -> banner.showBanner(position));
        if (ad != null) {
            // Only one source's banner is on screen at a time: the previous one is hidden when
            // another takes its place.
            if (shownBanner != null && shownBanner != ad) {
                shownBanner.hideBanner();
            }
            shownBanner = ad;
            ad.showBanner(position);
        }
    }

    public void hideBanner() {
        // shownBanner is kept, so isBannerShown then depends on that banner's own state.
        for (IGameBanner ad : elements.all()) {
            ad.hideBanner();
        }
    }

    public boolean isBannerShown() {
        return shownBanner != null && shownBanner.isBannerShown();
    }

    /** "{width,height}" of the shown banner. */
    public String getBannerSize() {
        return shownBanner.getBannerSize();
    }

    public void destroyBanner() {
        for (IGameBanner ad : elements.all()) {
            ad.destroyBanner();
        }
    }
}
