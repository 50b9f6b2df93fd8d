/*
 * REST endpoints under /persons that exercise the library. POST saves a person. The list endpoints
 * take a Specification bound from the request by @Spec for the Person type, together with Pageable
 * paging and sorting. The /fields variants return maps that hold only the requested attributes,
 * with or without a total count.
 */
package bz.bsk.filter.example;

import bz.bsk.filter.Spec;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/persons")
@AllArgsConstructor
public class PersonController {
    private final PersonDao personDao;

    @PostMapping
    public Person save(@RequestBody Person person) {
        return personDao.save(person);
    }

    @GetMapping
    public Page<Person> list(@Spec(type = Person.class) Specification<Person> spec, Pageable pageable) {
        return personDao.findAll(spec, pageable);
    }

    @GetMapping("/{id}")
    public Person get(@PathVariable Long id) {
        return personDao.getOne(id);
    }

    @GetMapping("/fields")
    public Page<?> fields(@Spec(type = Person.class) Specification<Person> spec, Pageable pageable,
                          @RequestParam List<String> fields) {
        // Returns a Page of maps; totalElements counts every match, not only this page.
        return personDao.findAll(spec, pageable, fields);
    }

    @GetMapping("/fields/no-count")
    public List<?> fieldsIgnoreCount(@Spec(type = Person.class) Specification<Person> spec, Pageable pageable,
                                     @RequestParam List<String> fields) {
        // Returns a bare list of maps with no paging metadata and no count query.
        return personDao.findAllIgnoreCount(spec, pageable, fields);
    }
}
