package com.valledex.types;

import com.valledex.status.CardLevel;

/**
 * Turns the card level code reported by the box into a {@link CardLevel}.
 */
public final class CardTypeConverter {

    private CardTypeConverter() {
    }

    /**
     * @return the level for code 1 to 4, or null for null or any other code
     */
    public static CardLevel fromCode(Integer code) {
        return CardLevel.fromCode(code);
    }
}
