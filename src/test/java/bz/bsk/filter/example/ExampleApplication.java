package bz.bsk.filter.example;

import bz.bsk.filter.SpecConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * Example app that takes the library in: H2 in memory, port 8080
 */
@SpringBootApplication
@Import(SpecConfig.class)
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
