/*
 * Byte constants for STOMP framing: line endings, the NUL frame terminator and the header colon.
 */
package io.netty.service.stomp;

public class StompPartition {

	public static final byte CR = '\r';
	public static final byte LF = '\n';
    public static final byte NUL = 0;
    public static final byte COLON = ':';
}
