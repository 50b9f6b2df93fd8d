/*
 * Lets Spring MVC fill handler parameters annotated with @Spec. supportsParameter accepts only
 * such parameters. resolveArgument reads the request parameter named by the annotation's value
 * ("q" unless set) and passes it, with the annotation's entity class, to SearchUtil.createSpec.
 */
package bz.bsk.filter.core;

import bz.bsk.filter.Spec;

import org.springframework.core.MethodParameter;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class SpecResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.getParameterAnnotation(Spec.class) != null;
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        Spec attr = parameter.getParameterAnnotation(Spec.class);
        String query = webRequest.getParameter(attr.value());
        // A missing, empty or whitespace-only parameter yields null rather than a Specification.
        return (!StringUtils.hasText(query))
                ? null
                : SearchUtil.createSpec(query, attr.type());
    }
}
