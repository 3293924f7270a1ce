package com.fenvabex.auid;

/**
 * Settings of the device id chain, handed to each id provider by AuidManager.setOptions; this
 * version sets none, so every provider runs with its defaults.
 */
public class Options {
}
