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
		System.setOut(new PrintStream(printed, true));
		try {
			Example.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String output = printed.toString();
		assertTrue(output, output.contains("TCP: hello -> HELLO"));
	}
}
