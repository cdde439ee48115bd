/*
 * Answers the root path with a fixed greeting as a plain response body, a quick check that the
 * application is serving requests.
 */
package com.evrovan.controller;

import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@EnableAutoConfiguration
public class SimpleController {

	@RequestMapping("/")
	@ResponseBody
	public String home() {
		return "Hello My Spring World! ";
	}
}
