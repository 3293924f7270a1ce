package com.vivo.unionsdk.open;

import java.util.List;

/**
 * Stand-in for the vivo union SDK's missed-order handler: receives the paid orders (OrderResultInfo)
 * that the game has not yet reported complete.
 */
public interface MissOrderEventHandler {

    void process(List orders);
}
