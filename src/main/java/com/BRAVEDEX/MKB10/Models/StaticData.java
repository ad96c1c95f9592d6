/*
 * Process-wide mutable flags for first-run state and an error condition.
 */
package com.BRAVEDEX.MKB10.Models;

public class StaticData {
	public static Boolean isFirstRun = true;
	public static Boolean isError = false;
}
