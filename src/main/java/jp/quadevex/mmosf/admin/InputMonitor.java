/*
 * Lazily created shared instance whose log method writes each message at info level to a
 * commons-logging logger for this class.
 */
package jp.quadevex.mmosf.admin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InputMonitor {

	private static Log log = LogFactory.getLog(InputMonitor.class);
	private static InputMonitor monitor;

	public static InputMonitor getMonitor() {
		if (monitor == null) {
			monitor = new InputMonitor();
		}
		return monitor;
	}

	public void log(String message) {
		log.info(message);
	}

}
