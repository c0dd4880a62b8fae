/*
 * Contract for a round participant: it picks a trump suit from a hand, is given its hand, the
 * trump, the hakem and the other players' cards, plays cards, and can resume from saved tricks.
 */
package com.galnemex.hokm.card.game;

import com.galnemex.hokm.card.classes.Card;
import com.galnemex.hokm.card.classes.Trick;

import java.util.List;

public interface GameRound {
    int chooseTrumpSuit(List<Card> hand);

    void setHand(List<Card> cards);

    Card playCard();

    void setCardAt(int player, Card card);

    void setTrumpSuit(int trumpSuit);

    void setHakem(int hakem);

    void startHand(int seat);

    void restoreHand(List<Trick> tricks, List<Card> tableCards, List<Card> hand, int turn, int trumpSuit, int hakem, int seat);
}
