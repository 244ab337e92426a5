package uk.hd.video.player.callbacks;

/**
 * Specifies a listener for adjustable levels such as brightness and volume.
 */
public interface OnLevelChangedListener {
    /**
     * Called with the specified new level.
     * @param level The new level.
     */
    void onLevelChanged(int level);
}
