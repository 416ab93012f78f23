/*
 * Behaves exactly like PS20101, which it extends without adding members.
 */
package tw.evvedor.product.accessories;

public class PS21016 extends PS20101 {
}
