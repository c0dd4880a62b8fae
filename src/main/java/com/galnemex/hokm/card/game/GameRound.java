package com.galnemex.hokm.card.game;

import com.galnemex.hokm.card.classes.Card;
import com.galnemex.hokm.card.classes.Trick;

import java.util.List;

public interface GameRound {
    int scoreHand(List<Card> roundHand);

    void setHand(List<Card> cards);

    Card playTopCard();

    /**
     * Places a card in the given player's seat of the current trick.
     */
    void setCardAt(int leadPlayer, Card card);

    void setLeadPlayer(int leadPlayer);

    void setCurrentPlayer(int currentPlayer);

    void setTrumpSuit(int trumpSuit);

    /**
     * Restores a round's full state in one call: tricks played so far, cards played, the opening
     * hand, the lead and current seat, trump and dealer.
     */
    void dealRound(List<Trick> tricks, List<Card> roundPlayed, List<Card> firstHand, int leadPlayer, int currentPlayer, int trumpSuit, int dealer);
}
