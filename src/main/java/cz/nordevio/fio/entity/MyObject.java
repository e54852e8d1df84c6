/*
 * Collects strings in one public list and other values in another. Each value is stored as a
 * one-element array, or as a two-element array when a Class comes with it.
 */
package cz.nordevio.fio.entity;

import java.util.ArrayList;

public class MyObject {
	public ArrayList<String> stringVariables;
	public ArrayList<Object[]> objectVariables;
	
	public MyObject() {
		stringVariables = new ArrayList<String>();
		objectVariables = new ArrayList<Object[]>();
	}
	
	public void addStringVariable(String s) {
		stringVariables.add(s);
	}
	
	public void addVariable(Object s) {		
		Object[] o = {s};
		objectVariables.add(o);
	}
	
	public void addVariable(Object s, Class c) {		
		Object[] o = {s, c};
		objectVariables.add(o);
	}
	

}
