/*
 * Declares an empty public class with no fields or methods.
 */
package tw.selvitro.shopeecustom;

public class Account {
}
