package com.evrovan;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Component scanning starts at com.evrovan, so configuration classes must sit in it or below it.
 */
@SpringBootApplication
public class Application {
	
	public static void main(String[] args) {  
		SpringApplication.run(Application.class, args);
    } 
}
