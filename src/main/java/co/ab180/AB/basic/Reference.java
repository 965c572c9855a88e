/*
 * Mutable box holding a single value of any type in a public field.
 */
package co.ab180.AB.basic;

public class Reference<T> {
    public T value;
}
