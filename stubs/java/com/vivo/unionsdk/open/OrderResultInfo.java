package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's order result: the game's (cp) order number of one payment.
 */
public class OrderResultInfo {

    final String cpOrderNumber;

    OrderResultInfo(String cpOrderNumber) {
        this.cpOrderNumber = cpOrderNumber;
    }

    @Override
    public String toString() {
        return cpOrderNumber;
    }
}
