/*
 * Starts Spring Boot with component scanning from this package, so ValueController and both
 * starters' auto-configuration load.
 */
package io.github.eldelio.labs.duang.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The shortest app that loads both starters.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
