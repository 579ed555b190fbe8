/*
 * Runs the example's main with standard output redirected into a buffer, then checks that each of
 * the three exchanges printed its expected line.
 */
package com.fenreren.example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The example prints each exchange.
 */
public class ExampleTest {

	@Test
	public void printsEachExchange() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, so every println reaches the buffer before it is read below.
		System.setOut(new PrintStream(printed, true));
		try {
			Example.main(new String[0]);
		} finally {
			// Restoring in finally keeps later output on the real console even when main throws.
			System.setOut(console);
		}
		String output = printed.toString();
		assertTrue(output, output.contains("TCP: hello -> HELLO"));
		assertTrue(output, output.contains("TLS: hello -> HELLO (TLSv1.2)"));
		assertTrue(output, output.contains("SHA-256: hello -> 2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824 (Platform)"));
	}
}
