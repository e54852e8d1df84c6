/*
 * A single no-argument callback that tells a listener message data has changed.
 */
package cz.nordevio.fio.entity;

public interface MessagesDataListener {

	void onDataChanged();

}
