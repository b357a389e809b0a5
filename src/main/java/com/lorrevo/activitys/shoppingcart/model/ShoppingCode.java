/*
 * Declares the ShoppingCode type, which has no fields or methods.
 */
package com.lorrevo.activitys.shoppingcart.model;

public class ShoppingCode {
}
