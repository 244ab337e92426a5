/*
 * Names six gesture kinds: none, seek, volume, brightness, zoom and move.
 */
package uk.hd.video.player.types;

public enum GestureMode {
    NONE,
    SEEK,
    VOLUME,
    BRIGHTNESS,
    ZOOM,
    MOVE
}
