package com.fenvabex.provider;

import androidx.core.content.FileProvider;

/**
 * The game's FileProvider (authority "&lt;package&gt;.game.files.provider", folders in
 * res/xml/game_file_paths.xml): hands pictures to the share chooser and the camera.
 */
public class GameFileProvider extends FileProvider {
}
