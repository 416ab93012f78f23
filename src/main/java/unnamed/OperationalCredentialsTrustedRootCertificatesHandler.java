/*
 * Takes a trusted root certificates callback and a long; the empty body neither invokes nor stores
 * either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OperationalCredentialsTrustedRootCertificatesHandler {
  public static void attachCallback(ChipClusters.OperationalCredentialsCluster.TrustedRootCertificatesAttributeCallback callback, long target) { }
}
