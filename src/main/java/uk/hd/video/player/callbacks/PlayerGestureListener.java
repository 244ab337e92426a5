package uk.hd.video.player.callbacks;

/**
 * Defines a listener for the Video Player's buttons and seeks.
 */
public interface PlayerGestureListener {
    /** Receives a callback when the previous button is tapped. */
    void onPrevious();

    /**
     * Receives a callback to seek to the given position.
     *
     * @param position the position to seek to.
     */
    void onSeekTo(int position);

    /** Receives a callback when the next button is tapped. */
    void onNext();

    /** Receives a callback when the media queue button is tapped. */
    void onShowQueue();

    /** Receives a callback when the user taps the end time on the Video Player screen. */
    void onEndTimeClick();

    /** Receives a callback when the user taps the forward button on the Video Player screen. */
    void onForward();

    /** Receives a callback when the user taps the backward button on the Video Player screen. */
    void onBackward();

}
