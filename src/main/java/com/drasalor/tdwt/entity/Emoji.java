/*
 * Read-only emoji text; it has no setter, so only reflective JSON parsing fills it.
 */
package com.drasalor.tdwt.entity;

/**
 * One entry of the EmojiExpression.json asset.
 */
public class Emoji {
    private String emoji;

    public String getEmoji() {
        return emoji;
    }
}
