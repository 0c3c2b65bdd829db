// Stand-in for the emoji panel module, which can't be had here: one emoji, by its Unicode code point.
package com.tb.emoji;

public class Emoji {

    private final int codePoint;

    public Emoji(int codePoint) {
        this.codePoint = codePoint;
    }

    public int getCodePoint() {
        return codePoint;
    }
}
