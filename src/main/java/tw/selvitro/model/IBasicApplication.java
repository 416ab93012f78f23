/*
 * Interface through which a host application supplies shared services: its Context and application
 * id, foreground and online status, an AWS IoT endpoint setup callback, an int-returning
 * initIOTCRDT call, and cellphone link properties that may be null.
 */
package tw.selvitro.model;

import android.content.Context;
import android.net.LinkProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.mibezo.AWSIotEndpoint;

public interface IBasicApplication {
    Context getContext();
    String getApplicationId();
    boolean isForegroundMainActivity();
    @NonNull AWSIotEndpoint.AWSIotEndpointSetupCallback getAwsIotEndpointSetupCallback();
    int initIOTCRDT();
    boolean isOnline();
    @Nullable LinkProperties getCellphoneLinkProperties();
}
