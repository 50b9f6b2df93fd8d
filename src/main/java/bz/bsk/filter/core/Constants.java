/*
 * Query grammar shared by parsing and predicate building: the pattern, text helpers and operator
 * symbols.
 */
package bz.bsk.filter.core;

import java.util.regex.Pattern;

public interface Constants {
    /**
     * Groups: 1 is the optional OR- prefix, 2 the optional type prefix, 3 the key with at most one
     * dot, 4 the operator, and 5 the value with its double quotes.
     */
    Pattern SEARCH_QUERY_PATTERN = Pattern.compile("(OR-)?(N-|S-|D-|B-)?(\\w+?\\.?\\w+?)(=|<|>|<=|>=|\\*|!=|!\\*|~|!~|><|~~|!~~)(\"([^\"]+)\")");
    String EMPTY = "";
    String DOUBLE_QUOTES = "\"";
    String COMMA = ",";
    String LIKE_FORMAT = "%%%s%%";

    //Operations
    String E = "=";
    String NE = "!=";
    String LT = "<";
    String GT = ">";
    String LTE = "<=";
    String GTE = ">=";
    String IN = "*";
    String NIN = "!*";
    String BETWEEN = "><";
    String C = "~";
    String NC = "!~";
    String CS = "~~";
    String NCS = "!~~";

}
