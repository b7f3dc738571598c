/*
 * Boots the Spring application; auto-configuration and component scanning start from this package.
 */
package com.ts;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class TsApplication {

	public static void main(String[] args) {
		SpringApplication.run(TsApplication.class, args);
	}
}
