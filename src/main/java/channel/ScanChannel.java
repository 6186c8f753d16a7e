/*
 * Holds one static instance with two replaceable sinks, one for events and one for results, both
 * starting as a no-op. A setter replaces a sink whole, and a getter returns whatever sink is set
 * at the moment of the call.
 */
package channel;

/**
 * Carries the scan screen's messages to the app that launched it, which hands in its sinks
 * here: track events on the event sink, the outcome on the result sink.
 */
public final class ScanChannel {

	public interface Sink {
		void send(Object message);
	}

	private static final ScanChannel INSTANCE = new ScanChannel();
	// Until the launching app hands in a sink, messages are dropped.
	private static final Sink NONE = message -> {
	};

	private Sink eventSink = NONE;
	private Sink resultSink = NONE;

	public static ScanChannel getInstance() {
		return INSTANCE;
	}

	public Sink getEventSink() {
		return eventSink;
	}

	public void setEventSink(Sink sink) {
		eventSink = sink;
	}

	public Sink getResultSink() {
		return resultSink;
	}

	public void setResultSink(Sink sink) {
		resultSink = sink;
	}
}
