// Stand-in for the phone's SMS API (JSR-120 javax.wireless.messaging): only what SmsScreen calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * JSR-120 also declares receive and listener methods.
 */
public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
