/*
 * Checked exception the news cache throws when a request's action is error.
 */
package cz.nordevio.fio.entity;

public class NewsCacheException extends Exception {
	private static final long serialVersionUID = 1L;
}
