/*
 * Holds typed callback events that each pair a device uid with one gate sensor command object. A
 * generic abstract base stores the two values once in its constructor and exposes them through
 * getters, and four final subclasses fix the command type for sensor read, learn-status read,
 * delete and learn.
 */
package tw.selvitro.model.command;

import androidx.annotation.NonNull;

public class UartCmdModel {

    public static final class GateSensorReadCallbackEvent extends UartCmdCallbackEvent<GateSensorReadCmd> {
        public GateSensorReadCallbackEvent(@NonNull String aUid, @NonNull GateSensorReadCmd aUart) {
            super(aUid, aUart);
        }

    }

    public static final class GateSensorLearnStatusReadCallbackEvent extends UartCmdCallbackEvent<GateSensorLearnStatusReadCmd> {
        public GateSensorLearnStatusReadCallbackEvent(@NonNull String aUid, @NonNull GateSensorLearnStatusReadCmd aUart) {
            super(aUid, aUart);
        }
    }

    public static final class GateSensorDeleteCallbackEvent extends UartCmdCallbackEvent<GateSensorDeleteCmd> {
        public GateSensorDeleteCallbackEvent(@NonNull String uid, @NonNull GateSensorDeleteCmd aUart) {
            super(uid, aUart);
        }
    }

    public static final class GateSensorLearnCallbackEvent extends UartCmdCallbackEvent<GateSensorLearnCmd> {
        public GateSensorLearnCallbackEvent(@NonNull String aUid, @NonNull GateSensorLearnCmd aUart) {
            super(aUid, aUart);
        }
    }

    public static abstract class UartCmdCallbackEvent<T> {
        @NonNull
        private T mUartCmd;
        @NonNull
        private String mUid;

        public UartCmdCallbackEvent(@NonNull String aUid, @NonNull T aUart) {
            mUid = aUid;
            mUartCmd = aUart;
        }

        @NonNull
        public T getUartCmd() {
            return mUartCmd;
        }

        @NonNull
        public String getUid() {
            return mUid;
        }
    }
}
