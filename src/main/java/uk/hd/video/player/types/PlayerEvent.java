/*
 * Four player event kinds: background, foreground, started and data loading.
 */
package uk.hd.video.player.types;

public enum PlayerEvent {
    PlayerBackground,
    PlayerForeground,
    PlayerStarted,
    DataLoading
}
