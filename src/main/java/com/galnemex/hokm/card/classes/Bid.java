package com.galnemex.hokm.card.classes;

import java.util.Arrays;

/**
 * One row of the match history: the hand number, both sides' tricks and totals, and the rule that
 * scored it (0 a plain win, 1 a 7-0 kot, 2 a kot against the hakem's side).
 */
public class Bid {
    public int id;
    /**
     * One entry per side; equals compares the contents of both arrays.
     */
    public int[] points = new int[2];
    public int[] tricks = new int[2];
    public int mode;

    /**
     * Any mode other than 1 or 2 reads as a plain win.
     */
    public String getModeName() {
        switch (mode) {
            case 1:
                return "Kot";
            case 2:
                return "Hakem kot";
            default:
                return "Win";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Bid))
            return false;
        Bid bid = (Bid) o;
        return id == bid.id && mode == bid.mode && Arrays.equals(points, bid.points) && Arrays.equals(tricks, bid.tricks);
    }

    @Override
    public int hashCode() {
        // Only id is hashed; equal bids share an id, so this agrees with equals.
        return id;
    }
}
