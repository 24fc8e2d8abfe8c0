/*
 * Lazily created shared instance whose log method writes each given message at info level to this
 * class's commons-logging logger.
 */
package jp.quadevex.mmosf.admin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MobMonitor {

	private static Log log = LogFactory.getLog(MobMonitor.class);
	private static MobMonitor monitor;

	public static MobMonitor getMonitor() {
		if (monitor == null) {
			monitor = new MobMonitor();
		}
		return monitor;
	}

	public void log(String message) {
		log.info(message);
	}

}
