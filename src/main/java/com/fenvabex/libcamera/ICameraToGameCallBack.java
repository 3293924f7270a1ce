package com.fenvabex.libcamera;

/**
 * Receives the path of the picture the camera took for the game.
 */
public interface ICameraToGameCallBack {
    /**
     * Gets the absolute path of a non-empty picture file.
     */
    void onSuccess(String filePath);
}
