package unnamed;

import android.view.View;

/**
 * Notified when a view is attached to or detached from a window.
 */
public interface AttachStateListener {

    /**
     * Called when the view is attached to a window.
     */
    void onViewAttachedToWindow(View view);

    /**
     * Called when the view is detached from a window.
     */
    void onViewDetachedFromWindow(View view);
}
