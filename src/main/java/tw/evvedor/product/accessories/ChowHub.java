/*
 * Abstract relay-trigger base with no members of its own; subclasses inherit RelaysTrigger's
 * behaviour.
 */
package tw.evvedor.product.accessories;

public abstract class ChowHub extends RelaysTrigger {
}
