/*
 * Answers every route and response pair with a null request, without reading either argument, so
 * no authenticated retry request is ever produced.
 */
package unnamed;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public abstract class AuthenticatorRequestFactory {
  private static final Authenticator SYSTEM_AUTHENTICATOR = Authenticator.NONE;
  public static Request authenticateRequest(Route route, Response response) { return null; }
}
