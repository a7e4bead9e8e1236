package events;

/** Result of an event-barcode command, posted on the EventBus for the screen showing the page. */
public class BarcodeEvent {
    public enum BarcodeEventType {
        TYPE_GET_BARCODE_SSF,
        TYPE_GET_BARCODE_BEANPOLE,
        TYPE_GET_BARCODE_8SEC,
        TYPE_USE_BARCODE_SSF,
        TYPE_USE_BARCODE_BEANPOLE,
        TYPE_USE_BARCODE_8SEC,
        TYPE_USE_BARCODE_BROOKS
    }

    public final BarcodeEventType type;
    /** The brand's event barcode; empty when it has none (or it is used up, for a get). */
    public final String data;

    public BarcodeEvent(BarcodeEventType type, String data) {
        this.type = type;
        this.data = data;
    }
}
