package tw.selvitro.model.events;

import androidx.annotation.NonNull;

/**
 * The backend refused a firmware check with an error code.
 */
public class PtFirmwareGetErrEvent {
    private final int mErrorCode;
    @NonNull
    private final String mErrorMessage;

    public PtFirmwareGetErrEvent(int errorCode, @NonNull String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }
}
