/*
 * Defines a one-method callback, usable as a lambda, taking no arguments and returning nothing.
 */
package esign;

public interface ChildListener { void refresh(); }
