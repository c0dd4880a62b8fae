package com.galnemex.hokm.card.classes;

import java.util.Arrays;

/**
 * The four cards of a trick, indexed by seat, with the seat that led it and the seat that won it.
 */
public class Trick {
    public Card[] cards;
    public int leadSeat;
    public int winnerSeat;

    public Trick(Card[] cards, int leadSeat, int winnerSeat) {
        // a copy, since the table reuses its array for the next trick
        this.cards = cards.clone();
        this.leadSeat = leadSeat;
        this.winnerSeat = winnerSeat;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Trick))
            return false;
        Trick trick = (Trick) o;
        return leadSeat == trick.leadSeat && winnerSeat == trick.winnerSeat && Arrays.equals(cards, trick.cards);
    }

    @Override
    public int hashCode() {
        // With seats 0..3, leadSeat * 4 + winnerSeat maps each pair to 0..15 without collision;
        // card hashes are by identity.
        return Arrays.hashCode(cards) * 31 + leadSeat * 4 + winnerSeat;
    }
}
