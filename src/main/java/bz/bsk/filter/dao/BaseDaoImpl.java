/*
 * Adds field-projected queries to a Spring Data repository base class. `findAllIgnoreCount` builds
 * a JPA tuple query that selects only the named attributes. It applies the optional Specification,
 * the sort and the paging, then turns each tuple into a name-to-value map. `findAll` wraps the
 * same rows in a Page and adds a total count taken with the same Specification.
 */
package bz.bsk.filter.dao;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.query.QueryUtils;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.data.support.PageableExecutionUtils;

/**
 * 基础数据访问实现
 */
public class BaseDaoImpl<T, I extends Serializable> extends SimpleJpaRepository<T, I> implements BaseDao<T, I> {
    /**
     * Used to build and run the tuple queries that SimpleJpaRepository does not offer.
     */
    private final EntityManager entityManager;

    public BaseDaoImpl(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
        super(entityInformation, entityManager);
        this.entityManager = entityManager;
    }

    @Override
    public Page<?> findAll(Specification<T> spec, Pageable pageable, List<String> fieldList) {
        // PageableExecutionUtils runs the count() supplier only when the page content alone cannot
        // fix the total. For example, with size=1 and two matches, it counts, and the total is 2.
        return PageableExecutionUtils.getPage(findAllIgnoreCount(spec, pageable, fieldList), pageable, () -> count(spec));
    }

    @Override
    public List<?> findAllIgnoreCount(Specification<T> spec, Pageable pageable, List<String> fieldList) {
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Tuple> query = builder.createTupleQuery();
        Root<T> root = query.from(getDomainClass());
        // Each name is resolved with root.get, so it must be a direct attribute of the entity; a
        // dotted path is not split here.
        query.multiselect(fieldList.stream().map(root::get).collect(Collectors.toList()));
        // A null spec, or one that yields a null predicate, leaves the query without a WHERE
        // clause, so every row qualifies.
        Predicate predicate = spec == null ? null : spec.toPredicate(root, query, builder);
        if (predicate != null) {
            query.where(predicate);
        }
        // Sort properties from the Pageable become ORDER BY terms on the same root.
        query.orderBy(QueryUtils.toOrders(pageable.getSort(), root, builder));
        TypedQuery<Tuple> typedQuery = entityManager.createQuery(query);
        // An unpaged Pageable sets no offset or limit and returns every matching row. For page=1
        // and size=2 the offset is 2 and the limit is 2.
        if (pageable.isPaged()) {
            typedQuery.setFirstResult((int) pageable.getOffset());
            typedQuery.setMaxResults(pageable.getPageSize());
        }
        // Tuple position i matches fieldList index i because multiselect kept the list order.
        // LinkedHashMap keeps that order in the output.
        return typedQuery.getResultList().stream().map(tuple -> {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < fieldList.size(); i++) {
                row.put(fieldList.get(i), tuple.get(i));
            }
            return row;
        }).collect(Collectors.toList());
    }
}
