package uk.hd.video.player.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Random numbers without repeats: each round hands out every number below the bound once, in
 * random order, then a new round starts. A different bound also starts a new round.
 */
public class UniqueRandom {
    private final Random random = new Random();
    private final List<Integer> remaining = new ArrayList<>();
    private int bound = -1;

    public int nextUnique(int bound) {
        if (bound != this.bound || remaining.isEmpty()) {
            this.bound = bound;
            remaining.clear();
            for (int i = 0; i < bound; i++) {
                remaining.add(i);
            }
        }
        return remaining.remove(random.nextInt(remaining.size()));
    }
}
