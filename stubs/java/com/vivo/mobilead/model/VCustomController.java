package com.vivo.mobilead.model;

/**
 * Stand-in for the vivo ad SDK's privacy controller: what the SDK may use; the stand-in network
 * uses nothing.
 */
public abstract class VCustomController {

    public boolean isCanUseLocation() {
        return false;
    }
}
