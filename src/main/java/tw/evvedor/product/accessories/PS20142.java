/*
 * Another PS20027 subclass with no members, so it behaves exactly like PS19031.
 */
package tw.evvedor.product.accessories;

public class PS20142 extends PS20027 {
}
