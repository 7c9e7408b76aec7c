package com.solrodor.cutpastephotoeffect.Interface;

/**
 * Called when a touch outside the stickers should take the edit border off the current sticker.
 */
public interface OnTouch {
    /**
     * Takes no argument, so the implementer has to know which sticker is the current one.
     */
    void removeBorder();
}
