package com.fenvabex.ads;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The named ads of one multiple ad: tried in the rules' priority ("SDK_VIDEO|NATIVE|SDK"), then
 * those the priority does not name, in the order added.
 */
class AdElements<T> {

    private final Map<String, T> elements = new LinkedHashMap<>();

    void add(String name, T ad) {
        // A name added again replaces the earlier ad but keeps its first place in the added order.
        elements.put(name, ad);
    }

    Collection<T> all() {
        return elements.values();
    }

    /**
     * With A, B and C added and priority "C|X|A" the order is C, A, B. Unknown names are skipped,
     * a name listed twice counts once, and a null priority keeps the added order.
     */
    List<T> inPriority(String priority) {
        List<T> ordered = new ArrayList<>();
        if (priority != null) {
            for (String name : priority.split("\\|")) {
                T ad = elements.get(name.trim());
                if (ad != null && !ordered.contains(ad)) {
                    ordered.add(ad);
                }
            }
        }
        for (T ad : elements.values()) {
            if (!ordered.contains(ad)) {
                ordered.add(ad);
            }
        }
        return ordered;
    }

    /** The first ready ad in priority order, or null; every ad that is not ready is asked to load. */
    T firstReady(String priority, Predicate<T> isReady, Consumer<T> load) {
        // Every ad that is not ready is asked to load, including those after the first ready one,
        // so later calls have more to choose from.
        T first = null;
        for (T ad : inPriority(priority)) {
            if (!isReady.test(ad)) {
                load.accept(ad);
            } else if (first == null) {
                first = ad;
            }
        }
        return first;
    }
}
