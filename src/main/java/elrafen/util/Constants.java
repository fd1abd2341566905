/*
 * Groups constant strings in nested classes, read as Constants.Choco.EQ and so on, so each
 * operator spelling is written in one place.
 */
package elrafen.util;

public class Constants {

    /**
     * Operator strings of Choco's arithm constraints.
     */
    public static class Choco {
        public static final String EQ = "=";
        public static final String NEQ = "!=";
        public static final String LESS = "<";
        public static final String GREATER = ">";
        public static final String LE = "<=";
        public static final String GE = ">=";
    }
}
