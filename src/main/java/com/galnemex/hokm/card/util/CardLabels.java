/*
 * Turns small integer codes into display text. Ranks 1 to 13 become ordinal labels, with or
 * without a "Points" prefix, and suit codes become suit characters. Each method returns an empty
 * string for a code outside its range instead of throwing.
 */
package com.galnemex.hokm.card.util;

public class CardLabels {
    /**
     * Example: 3 gives "Points 3rd". A value of 0, 14 or any negative value matches no case and
     * keeps the empty default.
     */
    public static String getPointsLabel(int index) {
        String text = "";
        switch(index) {
            case 1: text = "Points 1st"; break;
            case 2: text = "Points 2nd"; break;
            case 3: text = "Points 3rd"; break;
            case 4: text = "Points 4th"; break;
            case 5: text = "Points 5th"; break;
            case 6: text = "Points 6th"; break;
            case 7: text = "Points 7th"; break;
            case 8: text = "Points 8th"; break;
            case 9: text = "Points 9th"; break;
            case 10: text = "Points 10th"; break;
            case 11: text = "Points 11th"; break;
            case 12: text = "Points 12th"; break;
            case 13: text = "Points 13th"; break;
        }
        return text;
    }

    /**
     * Uses the same 1 to 13 range as getPointsLabel but without the prefix; for example 11 gives
     * "11th".
     */
    public static String getOrdinalLabel(int index) {
        String text = "";
        switch(index) {
            case 1:  text = "1st"; break;
            case 2:  text = "2nd"; break;
            case 3:  text = "3rd"; break;
            case 4:  text = "4th"; break;
            case 5:  text = "5th"; break;
            case 6:  text = "6th"; break;
            case 7:  text = "7th"; break;
            case 8:  text = "8th"; break;
            case 9:  text = "9th"; break;
            case 10: text = "10th"; break;
            case 11: text = "11th"; break;
            case 12: text = "12th"; break;
            case 13: text = "13th"; break;
        }
        return text;
    }

    /**
     * Checks the codes in the order 2, 4, 3, 1, and each returns a different Unicode suit
     * character. Any other code returns an empty string.
     */
    public static String getSuitSymbol(int suit) {
        if (suit == 2)
            return "\u2660";
        else if (suit == 4)
            return "\u2663";
        else if (suit == 3)
            return "\u2666";
        else if (suit == 1)
            return "\u2665";
        else
            return "";
    }
}
