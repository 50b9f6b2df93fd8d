/*
 * JPA entity that the example endpoints filter and project, with string, number, date-time and
 * boolean attributes and one relation to City.
 */
package bz.bsk.filter.example;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class Person {
    @Id
    @GeneratedValue
    private Long id;

    private String name;

    private Integer age;

    private LocalDateTime createdAt;

    private boolean active;

    /**
     * Cascading all operations makes saving a Person also persist its new City. Each saved person
     * therefore gets its own City row, even when two share a name.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    private City city;
}
