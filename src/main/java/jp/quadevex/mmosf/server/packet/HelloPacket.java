/*
 * Holds the key for an opening packet that may carry a random string.
 */
package jp.quadevex.mmosf.server.packet;

public class HelloPacket extends Packet
{
	public static final String RANDOM = "random";
	
	public HelloPacket() {
	}
}
