/*
 * Runs two queries through the whole application and checks that the secadmin log lines reach a
 * scribe server started in-process, which prints each received entry as category, tab and message
 * on standard output, where OutputCaptureExtension captures it.
 */
package com.evrovan.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.evrovan.utils.ScribeLogger;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.servlet.MockMvc;

import scribe.ScribeServer;

/**
 * secadmin命中的日志经ScribeLogger送到scribe服务器（stubs/中的替身）
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class ScribeLogTest {

	@Autowired
	MockMvc mvc;

	@Test
	void secadminHitsReachTheScribeServer(CapturedOutput output) throws Exception {
		int port;
		// Binding port 0 and closing the socket finds a free port for the server thread to listen
		// on.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Thread server = new Thread(() -> {
			try {
				ScribeServer.main(new String[] { String.valueOf(port) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.setDaemon(true);
		server.start();
		System.setProperty("log.scribe", "on");
		System.setProperty("log.scribe.host", "127.0.0.1");
		System.setProperty("log.scribe.port", "1");
		// setTargetPort's port stands over the setting, whichever test created the logger first
		ScribeLogger logger = ScribeLogger.getInstance("secadminlog");
		logger.setTargetPort(port);
		try {
			mvc.perform(get("/getblacklist").param("from", "web").param("query", "违禁词语").param("ip", "1.2.3.4"));
			mvc.perform(get("/getblacklist").param("from", "web").param("query", "hello").param("ip", "203.0.113.9"));
			// Each \d+ stands for the digits between fields; the word hit must log match_type=11
			// and the IP hit match_type=17.
			String word = "MobileWeb-secadminlog\tsecadminlog:secadminlog=1.2.3.4&\\d+违禁词语\\d+101\tmatch_type=11";
			String ip = "MobileWeb-secadminlog\tsecadminlog:secadminlog=203.0.113.9&\\d+hello\\d+9001\tmatch_type=17";
			String last = "MobileWeb-secadminlog\tsecadminlog:secadminlog=203.0.113.9";
			// Sending runs on a background thread, so this waits up to 100 × 100 ms = 10 s for the
			// last expected line before asserting.
			for (int i = 0; i < 100 && !output.getOut().contains(last); i++) {
				Thread.sleep(100);
			}
			assertThat(output.getOut()).containsPattern(word).containsPattern(ip);
		} finally {
			System.clearProperty("log.scribe");
			// Clearing the property and putting back the default port keeps the shared logger from
			// pointing later tests at this server's port.
			logger.setTargetPort(ScribeLogger.DEFAULT_TARGET_PORT);
		}
	}
}
