/*
 * Shared message text for when no malware-results interface is initialized.
 */
package com.engine.droid.scanner.common;

public class Constants {
	public static final String NO_INSTANCE_FOR_RESULT_MALWARE_INTERFACE = "There is no interface initialized for malware results.";
}
