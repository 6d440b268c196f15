/*
 * Builds the one security filter chain. Requests to /api/connect pass without credentials, and
 * every other path needs HTTP Basic authentication. A missing or wrong login answers 401, as the
 * tests check.
 */
package com.cytatix.rpc.central;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Client hosts connect without a login; everything else needs the admin's HTTP Basic login.
 */
@Configuration
public class SecurityConfig {

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        // Matchers are tried in order, so the open connect path must come before anyRequest. CSRF
        // tokens are turned off, which lets JSON clients post without first fetching a token.
        http.csrf(AbstractHttpConfigurer::disable)
                .authorizeHttpRequests(auth -> auth
                        .requestMatchers("/api/connect").permitAll()
                        .anyRequest().authenticated())
                .httpBasic(Customizer.withDefaults());
        return http.build();
    }
}
