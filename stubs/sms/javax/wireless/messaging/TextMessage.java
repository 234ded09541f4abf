// Stand-in for the phone's SMS API (JSR-120 javax.wireless.messaging): only what SmsScreen calls.
package javax.wireless.messaging;

/**
 * JSR-120 also has getPayloadText.
 */
public interface TextMessage extends Message {
	void setPayloadText(String data);
}
