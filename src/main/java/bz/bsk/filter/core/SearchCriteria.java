/*
 * Holds one parsed search criterion: the attribute key, the operator, the raw value text, the
 * value's type, and whether it joins the previous criterion by OR.
 */
package bz.bsk.filter.core;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * One parsed criterion of a search query
 */
@Getter
@ToString
@AllArgsConstructor
public class SearchCriteria {
    private String key;

    private String operation;

    private String value;

    private SearchType type;

    private boolean orPredicate;

    public enum SearchType {
        NUM, DATE_TIME, STRING, BOOLEAN, ARRAY
    }
}
