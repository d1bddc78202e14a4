/*
 * Event types posted on the shared bus: a torch state change, and a camera failure that carries no
 * data.
 */
package com.selsalor.tools.xnotch_xoutof10.b;

public final class FlashEvents {
    public static final class FlashStateEvent {
        /**
         * This field is static, so all instances share one flag holding the value from the last
         * event constructed.
         */
        private static boolean enabled;
        FlashStateEvent(final boolean enabled) {
            FlashStateEvent.enabled = enabled;
        }
    }

    public static final class CameraErrorEvent {
    }
}
