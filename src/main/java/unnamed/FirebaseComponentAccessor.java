/*
 * Wraps Firebase ComponentContainer lookups in static helpers keyed by a Class or a Qualified. The
 * Class-based methods first turn the class into an unqualified key. They then ask the container
 * for one instance, a deferred handle, a provider, a set, or a set provider. Two methods resolve
 * eagerly: one calls get on a single provider, and the other calls get on the set provider right
 * away.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

public abstract class FirebaseComponentAccessor {
  public static Object getOptionalProvidedValue(
      ComponentContainer componentContainer, Qualified qualified) {
    Provider<Object> componentProvider = componentContainer.getProvider(qualified);
    // When getProvider yields null, this returns null rather than calling get on it.
    return componentProvider != null ? componentProvider.get() : null;
  }

  public static Object getComponent(ComponentContainer componentContainer, Class iface) {
    return componentContainer.get(Qualified.unqualified(iface));
  }

  public static Deferred getDeferredComponent(
      ComponentContainer componentContainer, Class iface) {
    return componentContainer.getDeferred(Qualified.unqualified(iface));
  }

  public static Provider getComponentProvider(
      ComponentContainer componentContainer, Class iface) {
    return componentContainer.getProvider(Qualified.unqualified(iface));
  }

  public static Set getSetOfProvidedValues(
      ComponentContainer componentContainer, Qualified qualified) {
    return ((Provider<Set<Object>>) componentContainer.setOfProvider(qualified)).get();
  }

  public static Set getSetOfComponents(ComponentContainer componentContainer, Class iface) {
    return componentContainer.setOf(Qualified.unqualified(iface));
  }

  public static Provider getSetOfComponentProvider(
      ComponentContainer componentContainer, Class iface) {
    return componentContainer.setOfProvider(Qualified.unqualified(iface));
  }
}
