/*
 * Whether something is in the foreground, the background, or neither.
 */
package uk.hd.video.player.types;

public enum ForegroundState {
    Foreground,
    Background,
    None
}
