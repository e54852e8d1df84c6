/*
 * Callback the news cache calls after each load of news that does not throw.
 */
package cz.nordevio.fio.entity;

public interface NewsDataListener {
	
	void onDataChanged();
}
