package uk.hd.video.player.callbacks;

/**
 * Specifies a listener for clicks on the player's menu items.
 */
public interface OnLevelChangedListener {
    /**
     * Called with the id of the clicked menu item.
     * @param itemId The menu item id.
     */
    void onMenuItemClick(int itemId);
}
