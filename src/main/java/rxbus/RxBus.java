/*
 * Holds two Relay references, publisher and subject, set through the single Companion instance;
 * RxBus itself cannot be instantiated.
 */
package rxbus;

import com.jakewharton.rxrelay3.Relay;

/** App-wide event bus: the relays screens publish to and observe. */
public final class RxBus {

    public static final RxBusCompanion Companion = new RxBusCompanion();

    private RxBus() {
    }

    public static final class RxBusCompanion {
        private Relay<Object> publisher;
        private Relay<Object> subject;

        private RxBusCompanion() {
        }

        public void setPublisher(Relay<Object> publisher) {
            this.publisher = publisher;
        }

        public void setSubject(Relay<Object> subject) {
            this.subject = subject;
        }
    }
}
