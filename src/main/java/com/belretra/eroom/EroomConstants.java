/*
 * Declares an empty public interface that currently defines no constants or methods.
 */
package com.belretra.eroom;

public interface EroomConstants {
}
