/*
 * Holds a player-type choice that getPlayerType returns, meant to be one of the two type
 * constants.
 */
package com.ixtavio.overseas.ad.biz.mix.api;

import com.ixtavio.overseas.ad.biz.view.interapi.base.MediaPlayerWrapper;

@Deprecated
public class GlobalPlayerConfig {
    public static final int PLAYER_TYPE_EXO = 0;
    public static final int PLAYER_TYPE_SYSTEM = 1;

    public int playerType;

    /**
     * This constructor leaves playerType at its default of 0, which equals PLAYER_TYPE_EXO.
     */
    public GlobalPlayerConfig(MediaPlayerWrapper mediaPlayer){

    }
    /**
     * @param playerType {@link #PLAYER_TYPE_EXO} or {@link #PLAYER_TYPE_SYSTEM}.
     */
    public GlobalPlayerConfig(int playerType) {
        this.playerType = playerType;
    }

    public int getPlayerType() {
        return playerType;
    }

    public MediaPlayerWrapper getMediaPlayer() {
        return null;
    }
}
