/*
 * Turns a list of parsed criteria into a single Spring Data Specification. Each call to `with`
 * adds one criterion, in call order. `build` then wraps each criterion in a SearchSpecification
 * and chains them from left to right. The `with` calls must therefore come in the same order as
 * the criteria appear in the query.
 */
package bz.bsk.filter.core;

import bz.bsk.filter.core.SearchCriteria.SearchType;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.jpa.domain.Specification;

/**
 * Collects the criteria of a query and joins them by AND, or by OR after an "OR-" prefix
 */
public class SearchSpecificationBuilder<T> {
    private final List<SearchCriteria> params = new ArrayList<>();

    public SearchSpecificationBuilder<T> with(String orPredicate, String type, String key, String operation, String value) {
        // Any non-null orPredicate string marks an OR join, whatever its text; null means AND.
        params.add(new SearchCriteria(key, operation, value, toSearchType(type), orPredicate != null));
        return this;
    }

    /**
     * Returns null when no criterion was added; BaseDaoImpl then applies no WHERE clause.
     */
    public Specification<T> build() {
        if (params.isEmpty()) {
            return null;
        }
        // The first criterion starts the chain, so its own OR flag is never read.
        Specification<T> result = new SearchSpecification<>(params.get(0));
        for (int i = 1; i < params.size(); i++) {
            SearchCriteria criteria = params.get(i);
            // The chain has no precedence, so "a,b,OR-c" becomes (a AND b) OR c. For
            // "age<30,OR-active=false" that is age<30 OR active=false.
            result = criteria.isOrPredicate()
                    ? result.or(new SearchSpecification<>(criteria))
                    : result.and(new SearchSpecification<>(criteria));
        }
        return result;
    }

    // Maps the type code of SearchUtil.getTypeFromEntity
    private static SearchType toSearchType(String type) {
        // The type must not be null, because switching on a null String throws
        // NullPointerException; an unknown code falls through to STRING.
        switch (type) {
            case "N":
                return SearchType.NUM;
            case "DT":
                return SearchType.DATE_TIME;
            case "B":
                return SearchType.BOOLEAN;
            case "A":
                return SearchType.ARRAY;
            default:
                return SearchType.STRING;
        }
    }
}
