package events;

import java.util.HashMap;
import java.util.Map;

/** EventBus event asking the page screen to act on a URL (open it, open it outside, run an app:// link). */
public class WebViewEvent {

    public enum WebViewEventType {
        TYPE_NOTISET,
        TYPE_OPENURL,
        TYPE_OPENURL_WITH_EXTERNAL,
        TYPE_SCHEME
    }

    public enum WebViewEventKey {
        KEY_URL
    }

    public final WebViewEventType type;
    public final Map<WebViewEventKey, Object> data = new HashMap<>();

    public WebViewEvent(WebViewEventType type) {
        this.type = type;
    }
}
