package uk.hd.video.player.callbacks;

/**
 * Defines a gesture listener for the Video Player.
 */
public interface PlayerGestureListener {
    /** Receives a callback on a single tap. */
    void onSingleTap();

    /**
     * Receives a callback to seek to the given position.
     *
     * @param hPosition the position to seek to.
     */
    void onSeekTo(int hPosition);

    /** Receives a callback when the gesture is started. */
    void onGestureStart();

    /** Receives a callback when the gesture is ended. */
    void onGestureEnd();

    /** Receives a callback when the user long presses on the Video Player screen. */
    void onLongPress();

    /** Receives a callback when the user double taps on the Video Player screen. */
    void onDoubleTap();

    /** Receives a callback when zoom changed on the Video Player screen. */
    void onZoomChanged();

}
