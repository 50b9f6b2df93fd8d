/*
 * Exercises the example endpoints over MockMvc against three shared rows saved once before all
 * tests. The `names` helper sends a q filter sorted by id and reads back the person names. The
 * expected lists therefore follow insertion order Ann, Bob, Cara, and the assertions show each
 * operator's meaning. Because the rows persist across tests, every test reads data and none writes
 * any.
 */
package bz.bsk.filter.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PersonControllerTest {
    @Autowired
    private MockMvc mockMvc;

    private Object bobId;

    @BeforeAll
    void saveRows() throws Exception {
        save("Ann", 25, "2024-01-10T10:00:00", true, "Oslo");
        // Bob's generated id is read from the save response and reused by id-based queries.
        bobId = JsonPath.read(save("Bob", 30, "2024-02-10T10:00:00", false, "Paris"), "$.id");
        save("Cara", 40, "2024-03-10T10:00:00", true, "Oslo");
    }

    @Test
    void specFiltersTheListAndNoQueryGivesEveryRow() throws Exception {
        assertEquals(List.of("Ann", "Bob", "Cara"), names(""));
        assertEquals(List.of("Bob"), names("name=\"Bob\""));
        // No name matches "5%", so the negated test keeps all three rows.
        assertEquals(List.of("Ann", "Bob", "Cara"), names("name!=\"5%\""));
    }

    @Test
    void criteriaJoinByAndOrByOrPrefix() throws Exception {
        assertEquals(List.of("Cara"), names("name~\"a\",age>\"30\""));
        // Ann passes on age and Bob on active=false; Cara fails both.
        assertEquals(List.of("Ann", "Bob"), names("age<\"30\",OR-active=\"false\""));
    }

    @Test
    void numberOperators() throws Exception {
        assertEquals(List.of("Bob", "Cara"), names("age>=\"30\""));
        // * means "in the list" and !* means "not in it".
        assertEquals(List.of("Ann", "Cara"), names("age*\"25,40\""));
        assertEquals(List.of("Bob"), names("age!*\"25,40\""));
        // Between is inclusive at both ends: 25 and 30 both match.
        assertEquals(List.of("Ann", "Bob"), names("age><\"25,30\""));
        assertEquals(List.of("Cara"), names("id>\"" + bobId + "\""));
    }

    @Test
    void dateTimeOperators() throws Exception {
        assertEquals(List.of("Ann", "Bob"), names("createdAt><\"2024-01-01T00:00:00,2024-02-28T00:00:00\""));
        // < is strict: Bob's exact timestamp is excluded.
        assertEquals(List.of("Ann"), names("createdAt<\"2024-02-10T10:00:00\""));
    }

    @Test
    void stringAndBooleanOperators() throws Exception {
        // ~ is a case-insensitive contains, so "A" matches Ann and Cara, while ~~ is
        // case-sensitive and only Ann has a capital A.
        assertEquals(List.of("Ann", "Cara"), names("name~\"A\""));
        assertEquals(List.of("Ann"), names("name~~\"A\""));
        assertEquals(List.of("Bob"), names("name!~\"a\""));
        // List matching ignores case: "ann" and "BOB" still match.
        assertEquals(List.of("Ann", "Bob"), names("name*\"ann,BOB\""));
        assertEquals(List.of("Ann", "Cara"), names("active=\"true\""));
    }

    @Test
    void dottedKeyGoesThroughTheRelation() throws Exception {
        // Both Oslo rows match "os" through the city relation.
        assertEquals(List.of("Ann", "Cara"), names("city.name~\"os\""));
    }

    @Test
    void getOneById() throws Exception {
        mockMvc.perform(get("/persons/{id}", bobId))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("Bob"))
                .andExpect(jsonPath("$.city.name").value("Paris"));
    }

    @Test
    void findAllWithFieldsGivesOnlyThoseFieldsAndTheTotal() throws Exception {
        // Two active rows, Ann (25) and Cara (40), are sorted by age descending. Page size 1 gives
        // only Cara, and the total is still 2.
        String json = read(get("/persons/fields?q={q}&fields=name,age&size=1&sort=age,desc", "active=\"true\""));
        assertEquals(List.of(Map.of("name", "Cara", "age", 40)), JsonPath.read(json, "$.content"));
        assertEquals(2, (Integer) JsonPath.read(json, "$.totalElements"));
        assertEquals(1, (Integer) JsonPath.read(json, "$.size"));
    }

    @Test
    void findAllIgnoreCountGivesTheRowsOfThePage() throws Exception {
        // With no filter and age ascending, page 1 of size 2 skips Ann and Bob, leaving Cara.
        String json = read(get("/persons/fields/no-count?fields=name&page=1&size=2&sort=age"));
        assertEquals(List.of(Map.of("name", "Cara")), JsonPath.read(json, "$"));
    }

    /**
     * Returns the saved person as JSON text so callers can read the generated id.
     */
    private String save(String name, int age, String createdAt, boolean active, String city) throws Exception {
        return read(post("/persons").contentType(MediaType.APPLICATION_JSON).content(String.format(
                "{\"name\":\"%s\",\"age\":%d,\"createdAt\":\"%s\",\"active\":%b,\"city\":{\"name\":\"%s\"}}",
                name, age, createdAt, active, city)));
    }

    private List<String> names(String q) throws Exception {
        // The q text is passed as a URI variable so its quotes and operators are encoded. Sorting
        // by id fixes the order of the result.
        return JsonPath.read(read(get("/persons?q={q}&sort=id", q)), "$.content[*].name");
    }

    private String read(RequestBuilder request) throws Exception {
        return mockMvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }
}
