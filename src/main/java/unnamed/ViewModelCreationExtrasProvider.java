/*
 * Returns the shared empty CreationExtras instance for every owner, null included, since the owner
 * is never read.
 */
package unnamed;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class ViewModelCreationExtrasProvider {
  public static CreationExtras getCreationExtras(HasDefaultViewModelProviderFactory owner) { return CreationExtras.Empty.INSTANCE; }
}
