/*
 * Turns one parsed filter criterion into a JPA Criteria predicate for Spring Data. toPredicate
 * first resolves the criterion's key to a path, joining related entities for dotted keys. It then
 * picks a comparison by the criterion's type and operator, converting the value text to
 * BigDecimal, LocalDateTime, String or Boolean. Operators are the symbol strings from Constants,
 * so the inner switches match values such as ">" or "~". The criterion, set through the
 * all-arguments constructor, is the only state.
 */
package bz.bsk.filter.core;

import static bz.bsk.filter.core.Constants.*;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.From;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.metamodel.Attribute;
import jakarta.persistence.metamodel.Bindable;
import jakarta.persistence.metamodel.CollectionAttribute;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.ManagedType;
import jakarta.persistence.metamodel.MapAttribute;
import jakarta.persistence.metamodel.PluralAttribute;
import jakarta.persistence.metamodel.SetAttribute;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.jpa.domain.Specification;

@NoArgsConstructor
@AllArgsConstructor
@Log4j2
public class SearchSpecification<T> implements Specification<T> {
    private static final long serialVersionUID = 1L;

    /**
     * Must be non-null before toPredicate runs, since every branch reads it; the no-argument
     * constructor leaves it null.
     */
    private SearchCriteria criteria;

    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
        // The path is resolved before the type switch, so a key naming no attribute fails here
        // even when the type or operator is unsupported; dotted keys also add their joins to the
        // query at this point.
        Path path = parseProperty(root);
        log.info("Info: {}", criteria);
        switch (criteria.getType()) {
            // Numeric values are parsed as BigDecimal, so "30" and "30.5" both work, while
            // non-numeric text throws NumberFormatException.
            case NUM:
                switch (criteria.getOperation()) {
                    case GT:
                        return criteriaBuilder.gt(path, new BigDecimal(criteria.getValue()));
                    case LT:
                        return criteriaBuilder.lt(path, new BigDecimal(criteria.getValue()));
                    case E:
                        return criteriaBuilder.equal(path, new BigDecimal(criteria.getValue()));
                    case NE:
                        return criteriaBuilder.notEqual(path, new BigDecimal(criteria.getValue()));
                    case GTE:
                        return criteriaBuilder.ge(path, new BigDecimal(criteria.getValue()));
                    case LTE:
                        return criteriaBuilder.le(path, new BigDecimal(criteria.getValue()));
                    case BETWEEN:
                        // The value is split on commas and only the first two parts are used:
                        // "10,20" gives path between 10 and 20, inclusive; a value without a comma
                        // throws ArrayIndexOutOfBoundsException.
                        String[] between = criteria.getValue().split(COMMA);
                        return criteriaBuilder.between(path, new BigDecimal(between[0]), new BigDecimal(between[1]));
                    case IN:
                        // Each comma-separated part becomes one IN value, e.g. "1,2,3" gives path
                        // in (1, 2, 3); NIN below builds the same list and negates it.
                        CriteriaBuilder.In<Object> in = criteriaBuilder.in(path);
                        for (String str : criteria.getValue().split(COMMA))
                            in.value(new BigDecimal(str));
                        return in;
                    case NIN:
                        CriteriaBuilder.In<Object> notIn = criteriaBuilder.in(path);
                        for (String str : criteria.getValue().split(COMMA))
                            notIn.value(new BigDecimal(str));
                        return notIn.not();
                    // Operators with no numeric meaning, such as "~", fall through to here and
                    // yield null.
                    default:
                        return null;
                }
            // Values must be local date-times that LocalDateTime.parse accepts, in the form
            // yyyy-MM-ddTHH:mm[:ss]; other text throws DateTimeParseException.
            case DATE_TIME:
                switch (criteria.getOperation()) {
                    case GT:
                        return criteriaBuilder.greaterThan(path,
                                LocalDateTime.parse(criteria.getValue()));
                    case LT:
                        return criteriaBuilder.lessThan(path,
                                LocalDateTime.parse(criteria.getValue()));
                    case E:
                        return criteriaBuilder.equal(path, LocalDateTime.parse(criteria.getValue()));
                    case NE:
                        return criteriaBuilder.notEqual(path, LocalDateTime.parse(criteria.getValue()));
                    case GTE:
                        return criteriaBuilder.greaterThanOrEqualTo(path, LocalDateTime.parse(criteria.getValue()));
                    case LTE:
                        return criteriaBuilder.lessThanOrEqualTo(path, LocalDateTime.parse(criteria.getValue()));
                    case BETWEEN:
                        String[] between = criteria.getValue().split(COMMA);
                        return criteriaBuilder.between(path, LocalDateTime.parse(between[0]),
                                LocalDateTime.parse(between[1]));
                    case IN:
                        CriteriaBuilder.In<Object> in = criteriaBuilder.in(path);
                        for (String str : criteria.getValue().split(COMMA))
                            in.value(LocalDateTime.parse(str));
                        return in;
                    case NIN:
                        CriteriaBuilder.In<Object> notIn = criteriaBuilder.in(path);
                        for (String str : criteria.getValue().split(COMMA))
                            notIn.value(LocalDateTime.parse(str));
                        return notIn.not();
                    default:
                        return null;
                }
            case STRING:
                switch (criteria.getOperation()) {
                    // E and NE compare the raw value case-sensitively, unlike C, NC, IN and NIN.
                    case E:
                        return criteriaBuilder.equal(path, criteria.getValue());
                    case NE:
                        return criteriaBuilder.notEqual(path, criteria.getValue());
                    // Case-insensitive contains: both the column and the value are lowercased, and
                    // LIKE_FORMAT wraps the value, so "Jo" becomes lower(path) like '%jo%'. A % or
                    // _ typed in the value keeps its LIKE wildcard meaning.
                    case C:
                        return criteriaBuilder.like(criteriaBuilder.lower(path),
                                String.format(LIKE_FORMAT, criteria.getValue().toLowerCase()));
                    case NC:
                        return criteriaBuilder.notLike(criteriaBuilder.lower(path),
                                String.format(LIKE_FORMAT, criteria.getValue().toLowerCase()));
                    // Case-sensitive contains with the value as typed: "Jo" gives path like
                    // '%Jo%'.
                    case CS:
                        return criteriaBuilder.like(path, String.format(LIKE_FORMAT, criteria.getValue()));
                    case NCS:
                        return criteriaBuilder.notLike(path, String.format(LIKE_FORMAT, criteria.getValue()));
                    case IN:
                        // Compares lower(path) with each lowercased value, so "Ann,BOB" matches
                        // Ann, ANN or bob.
                        CriteriaBuilder.In<Object> in = criteriaBuilder.in(criteriaBuilder.lower(path));
                        for (String str : criteria.getValue().split(COMMA))
                            in.value(str.toLowerCase());
                        return in;
                    case NIN:
                        CriteriaBuilder.In<Object> notIn = criteriaBuilder.in(criteriaBuilder.lower(path));
                        for (String str : criteria.getValue().split(COMMA))
                            notIn.value(str.toLowerCase());
                        return notIn.not();
                    default:
                        return null;
                }
            // Boolean.parseBoolean gives true only for "true" in any letter case and false for
            // anything else. The operator is not consulted, so every operator acts as equality.
            case BOOLEAN:
                return criteriaBuilder.equal(path, Boolean.parseBoolean(criteria.getValue()));
            default:
                return null;
        }
    }

    // Resolves a dotted key, left-joining through non-basic attributes
    private Path<?> parseProperty(Root<T> root) {
        Path<?> path;
        // Trace for "customer.name", where customer is a many-to-one reference: path starts as
        // root.get("customer"). At i=1 the root's entity type reports customer as non-basic, so
        // customer is left-joined and path becomes join.get("name").
        if (criteria.getKey().contains(".")) {
            String[] pathSteps = criteria.getKey().split("\\.");
            path = root.get(pathSteps[0]);
            From<?, ?> current = root;
            for (int i = 1; i < pathSteps.length; i++) {
                // Step i looks up segment i-1 on the model of the current From: the root's entity
                // type at first, then the latest join's model. A model that is not a ManagedType
                // goes straight to path.get.
                Bindable<?> bindable = current.getModel();
                if (bindable instanceof ManagedType<?>) {
                    ManagedType<?> type = (ManagedType<?>) bindable;
                    Attribute<?, ?> attr = type.getAttribute(pathSteps[i - 1]);
                    // Collection attributes are joined because the next segment names an attribute
                    // of the element, not of the collection.
                    if (attr.isCollection()) {
                        // Each call creates a new LEFT join instead of reusing one, so the join
                        // itself drops no parent rows, and two criteria on the same relation join
                        // it twice.
                        Join<?, ?> join = current.join(pathSteps[i - 1], JoinType.LEFT);
                        path = join.get(pathSteps[i]);
                        current = join;
                    } else if (attr.getPersistentAttributeType() != Attribute.PersistentAttributeType.BASIC) {
                        Join<?, ?> join = current.join(pathSteps[i - 1], JoinType.LEFT);
                        path = join.get(pathSteps[i]);
                        current = join;
                    } else {
                        // Basic attributes are not joined; navigation continues with get on the
                        // current path.
                        path = path.get(pathSteps[i]);
                    }
                } else {
                    path = path.get(pathSteps[i]);
                }
            }
        } else {
            // A key without a dot is read directly from the root, with no join.
            path = root.get(criteria.getKey());
        }
        return path;
    }


    private Join getJoin(PluralAttribute attr, From from) {
        Set<?> joins = from.getJoins();
        for (Object object : joins) {
            Join join = (Join) object;
            if (join.getAttribute().getName().equals(attr.getName())) {
                return join;
            }
        }
        return createJoin(attr, from);
    }

    private Join createJoin(PluralAttribute attr, From from) {
        switch (attr.getCollectionType()) {
            case COLLECTION:
                return from.join((CollectionAttribute) attr);
            case SET:
                return from.join((SetAttribute) attr);
            case LIST:
                return from.join((ListAttribute) attr);
            case MAP:
                return from.join((MapAttribute) attr);
            default:
                return null;
        }
    }
}
