/*
 * A lazily created shared instance holding one list of securities; getList returns the reference
 * last passed to setList, or null before that.
 */
package cz.nordevio.fio.markets;

import cz.nordevio.fio.api.Securities;

import java.util.ArrayList;

public class MarketsList {

	private static MarketsList marketsList;
	private ArrayList<Securities> list;

	public static MarketsList getInstance() {

		if (marketsList == null) {

			marketsList = new MarketsList();

		}

		return marketsList;

	}

	public void setList(ArrayList<Securities> list) {

		this.list = list;

	}

	public ArrayList<Securities> getList() {

		return list;

	}

}
