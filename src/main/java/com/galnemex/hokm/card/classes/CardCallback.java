package com.galnemex.hokm.card.classes;

/**
 * Receives the card chosen, one of the shared objects from getCard.
 */
public interface CardCallback {
    void onCardPicked(Card card);
}
