package com.fenvabex.auid.idprovider;

/**
 * A source of the device id in AuidManager's chain (AuidManager.getIdProvider hands these out).
 */
public interface UniqueIdProvider {
}
