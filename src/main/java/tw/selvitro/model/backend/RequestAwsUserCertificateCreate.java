package tw.selvitro.model.backend;

/**
 * Asks for a user certificate. It sends the platform code under "app" only.
 */
public class RequestAwsUserCertificateCreate extends RequestAwsAppType {
}
