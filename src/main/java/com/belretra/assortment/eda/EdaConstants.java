/*
 * Empty interface in the EDA package; it declares no constants or methods.
 */
package com.belretra.assortment.eda;

public interface EdaConstants {

}
