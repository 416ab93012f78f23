/*
 * An IOException type for timeouts, which can be created with or without an underlying cause.
 */
package tw.selvitro.model.backend;

import java.io.IOException;

public class TimeoutError extends IOException {
  private static final long serialVersionUID = -6469766654369165864L;

  public TimeoutError() {

  }

  public TimeoutError(Throwable cause) {

    super(cause);
  }
}
