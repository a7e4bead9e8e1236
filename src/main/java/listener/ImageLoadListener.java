package listener;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The app's name for UIL's image loading callbacks.
 */
public interface ImageLoadListener extends ImageLoadingListener {
}
