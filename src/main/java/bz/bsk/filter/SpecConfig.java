/*
 * Spring component that registers SpecResolver with Spring MVC, so @Spec parameters get resolved,
 * and makes Spring Data JPA build repositories on BaseDaoImpl as their base class.
 * @AutoConfigurationPackage registers this package with Spring Boot's auto-configuration.
 */
package bz.bsk.filter;

import bz.bsk.filter.core.SpecResolver;
import bz.bsk.filter.dao.BaseDaoImpl;

import java.util.List;

import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Component
@AutoConfigurationPackage
@EnableJpaRepositories(repositoryBaseClass = BaseDaoImpl.class)
public class SpecConfig implements WebMvcConfigurer {
    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        argumentResolvers.add(new SpecResolver());
    }
}
