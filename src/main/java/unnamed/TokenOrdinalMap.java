/*
 * Builds a fixed lookup table that turns a Rhino Token into a small case number, so other code can
 * branch on a token with an int switch rather than on the enum itself. The table is filled once,
 * in the static initializer, when the class is first loaded, and is only read after that. The 38
 * tokens listed here get the distinct numbers 1 through 38 in the order they appear. Every other
 * ordinal keeps Java's default of 0.
 */
package unnamed;

import com.google.javascript.rhino.Token;

/**
 * Maps each {@link Token} ordinal to its case number in switches over tokens.
 */
final class TokenOrdinalMap {
    /**
     * The array is sized by Token.values().length, so the ordinal of any Token constant present at
     * run time is a valid index and a lookup never goes out of bounds. Slots left unassigned read
     * 0, which matches none of the numbered cases in a switch.
     */
    static final int[] $SwitchMap$com$google$javascript$rhino$Token = new int[Token.values().length];

    static {
        // Each assignment has its own try, so a constant missing from the Token class on the
        // classpath throws NoSuchFieldError for that entry alone. The catch leaves that slot at 0
        // and the other entries are still filled, instead of the whole class failing to
        // initialize.
        try {
            // Example: if SCRIPT has ordinal k, slot k becomes 1, so looking up Token.SCRIPT gives
            // case 1.
            $SwitchMap$com$google$javascript$rhino$Token[Token.SCRIPT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.FUNCTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.NAME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.STRING_KEY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.IMPORT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.ASSIGN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.GETPROP.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.RETURN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.CALL.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.LET.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.VAR.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.CONST.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.NUMBER.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.FALSE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.TRUE.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.STRINGLIT.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.FOR.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.IF.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.WHILE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            // The numbers follow listing order, not groups of related tokens: TEMPLATELIT_SUB gets
            // 20, while TEMPLATELIT and TEMPLATELIT_STRING get 34 and 35 further down. Two tokens
            // given the same number would fall into the same case, so each entry needs its own
            // unused number.
            $SwitchMap$com$google$javascript$rhino$Token[Token.TEMPLATELIT_SUB.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.EXPR_RESULT.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.INC.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.LT.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.GT.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.EQ.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.OR.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.SHEQ.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.OBJECTLIT.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.AND.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.ADD.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.SUB.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.NEG.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.NOT.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.TEMPLATELIT.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.TEMPLATELIT_STRING.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.EXPORT.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$javascript$rhino$Token[Token.GETELEM.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            // ARRAYLIT gets the highest number, 38. Any token added after it needs its own try and
            // catch, like those above, to keep the same tolerance of missing constants.
            $SwitchMap$com$google$javascript$rhino$Token[Token.ARRAYLIT.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
    }
}
