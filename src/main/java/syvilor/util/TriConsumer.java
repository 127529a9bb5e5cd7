/*
 * Defines a callback that takes three arguments and returns nothing.
 */
package syvilor.util;

public interface TriConsumer<A, B, C> { void accept(A a, B b, C c); }
