/*
 * Parses a query string into a Spring Data Specification for a given entity class. createSpec
 * scans the text for each expression matched by SEARCH_QUERY_PATTERN. It asks getTypeFromEntity
 * for a short type code based on the entity field's Java type, feeds the parts into a
 * SearchSpecificationBuilder, and returns that builder's build() result.
 */
package bz.bsk.filter.core;

import java.lang.reflect.Field;
import java.util.regex.Matcher;

import lombok.extern.log4j.Log4j2;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.util.ReflectionUtils;

@Log4j2
public final class SearchUtil {

    /**
     * Example: name~"jo" OR-age>"30" yields (no prefix, S, name, ~, jo) and (OR-, N, age, >, 30)
     * when age is an int. find() skips text between matches. Group 2, the type prefix, is not
     * passed on; the type comes from the entity field instead.
     */
    public static<T> Specification<T> createSpec(String query, Class klaz){
        SearchSpecificationBuilder<T> builder = new SearchSpecificationBuilder<>();
        Matcher matcher = Constants.SEARCH_QUERY_PATTERN.matcher(query + Constants.COMMA);
        while (matcher.find()) {
            String key = matcher.group(3);
            builder.with(matcher.group(1),
                    getTypeFromEntity(key, klaz),
                    key,
                    matcher.group(4),
                    matcher.group(5).replaceAll(Constants.DOUBLE_QUOTES, Constants.EMPTY)
            );
        }
        return builder.build();
    }

    /**
     * Codes: DT for LocalDateTime, N for the listed numeric types, B for boolean, A for String[]
     * and int[], and S for anything else or for a field not found. ReflectionUtils.findField also
     * searches superclasses.
     */
    public static String getTypeFromEntity(String key, Class klaz) {
        try {
            String[] splitKey = key.split("\\.");

            if(splitKey.length == 1){
                log.info("Key: {}", key);
                Field field = ReflectionUtils.findField(klaz, key);
                if(field != null) {
                    log.info("Field Type: {}", field.getType().getCanonicalName());
                    switch (field.getType().getCanonicalName()) {
                        case "java.time.LocalDateTime":
                            return "DT";
                        case "java.lang.Integer":
                        case "int":
                        case "java.lang.Long":
                        case "long":
                        case "java.lang.Short":
                        case "short":
                        case "java.lang.Double":
                        case "double":
                        case "java.lang.Float":
                        case "float":
                        case "java.math.BigDecimal":
                            return "N";
                        case "java.lang.String[]":
                        case "int[]":
                            return "A";
                        case "boolean":
                        case "java.lang.Boolean":
                            return "B";
                        default:
                            return "S";
                    }
                } else {
                    return "S";
                }
            } else {
                // Only the first two segments of a dotted key are used: the first names a field of
                // klaz, and the second is looked up on that field's declared type. An unknown
                // first segment makes parentField null, and the resulting exception is rethrown
                // below.
                Field parentField = ReflectionUtils.findField(klaz, splitKey[0]);
                return getTypeFromEntity(splitKey[1], parentField.getType());
            }
        } catch(Exception e){
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

}
