/*
 * Four swipe directions: right, left, up and down.
 */
package uk.hd.video.player.types;

public enum SwipeDirection {
    RIGHT,
    LEFT,
    UP,
    DOWN
}
