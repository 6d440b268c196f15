/*
 * Boots the Spring application context from this class, so component and entity scanning covers
 * this package and everything below it.
 */
package com.cytatix.rpc.central;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class CentralApplication {

    public static void main(String[] args) {
        SpringApplication.run(CentralApplication.class, args);
    }
}
