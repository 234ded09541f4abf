// Stand-in for the phone's SMS service: MicroEmulator's Connector.open("sms://NUMBER") loads this
// class. Each message sent is recorded as one line "NUMBER<TAB>TEXT" (line breaks in the text
// written as \n) appended in UTF-8 to the file named by the system property "sms.log"
// (default: sms.log in user.home) and printed to standard output. As a phone's service does, it
// refuses a message with no number (IllegalArgumentException) and records nothing.
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	private String number;

	private static final class Text implements TextMessage {
		String text = "";

		public void setPayloadText(String data) {
			this.text = data;
		}
	}

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection c = new Connection();
		// A port such as ":5000" stays in the number here; JSR-120 sends to that port instead.
		c.number = name.substring(name.indexOf("://") + 3);
		return c;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		if (this.number.length() == 0)
			throw new IllegalArgumentException("no destination address");
		String text = ((Text) msg).text;
		StringBuffer line = new StringBuffer(this.number).append('\t');
		for (int i = 0; text != null && i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\n')
				line.append("\\n");
			else if (ch != '\r')
				line.append(ch);
		}
		String path = System.getProperty("sms.log",
				new File(System.getProperty("user.home"), "sms.log").getPath());
		OutputStream out = new FileOutputStream(path, true);
		try {
			out.write((line + "\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
		System.out.println("SMS " + line);
	}

	public void close() {
	}
}
