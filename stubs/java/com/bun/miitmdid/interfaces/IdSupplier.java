package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK's id supplier (com.bun.miitmdid): whether the device gives ids,
 * and the OAID.
 */
public interface IdSupplier {

    boolean isSupported();

    String getOaid();
}
