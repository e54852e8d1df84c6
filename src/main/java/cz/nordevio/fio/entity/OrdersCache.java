/*
 * Declares an empty class in this package with no fields or methods.
 */
package cz.nordevio.fio.entity;

public class OrdersCache {
	
}
