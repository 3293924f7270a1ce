package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK's listener (com.bun.miitmdid): told once the ids are read.
 */
public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
