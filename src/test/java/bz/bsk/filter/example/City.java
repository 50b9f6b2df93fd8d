/*
 * Minimal JPA entity referenced by Person, holding only a generated id and a name.
 */
package bz.bsk.filter.example;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class City {
    @Id
    @GeneratedValue
    private Long id;

    private String name;
}
