/*
 * Holds one element of a dynamic form, filled through setters by the code that parses the form. An
 * element may carry a list of Options, each option a list of Conditions, and each condition names
 * another element by id with an operator and a value. No condition is evaluated here. Options and
 * Conditions are non-static inner classes, so they are created as element.new Options() and
 * option.new Conditions(), and each keeps a reference to its enclosing object.
 */
package cz.nordevio.fio.api;

import java.util.ArrayList;

/**
 * One element of a dynamic order or calculator form, with its options and their conditions.
 */
public class Elements {

	private String id;
	private String label;
	private Integer elementType;
	private Boolean alwaysRequired;
	private Integer priority;
	private String groupId;
	private String value;
	private Integer valueType;
	/**
	 * Boxed and null until set. visibleInLayout below is a separate primitive that starts as
	 * false, and neither field changes the other.
	 */
	private Boolean defaultVisible;
	private boolean visibleInLayout;
	/**
	 * Null until setOptionsList is called. The setter stores the caller's list itself, so later
	 * changes to that list show here.
	 */
	private ArrayList<Options> optionsList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getElementType() {
		return elementType;
	}

	public void setElementType(Integer elementType) {
		this.elementType = elementType;
	}

	public Boolean getAlwaysRequired() {
		return alwaysRequired;
	}

	public void setAlwaysRequired(Boolean alwaysRequired) {
		this.alwaysRequired = alwaysRequired;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getValueType() {
		return valueType;
	}

	public void setValueType(Integer valueType) {
		this.valueType = valueType;
	}

	public Boolean getDefaultVisible() {
		return defaultVisible;
	}

	public void setDefaultVisible(Boolean defaultVisible) {
		this.defaultVisible = defaultVisible;
	}

	public boolean isVisibleInLayout() {
		return visibleInLayout;
	}

	public void setVisibleInLayout(boolean visibleInLayout) {
		this.visibleInLayout = visibleInLayout;
	}

	public ArrayList<Options> getOptionsList() {
		return optionsList;
	}

	public void setOptionsList(ArrayList<Options> optionsList) {
		this.optionsList = optionsList;
	}

	/**
	 * Inner class, so each option is created through the element it belongs to.
	 */
	public class Options {

		/**
		 * Null until setConditionList is called, so an option without conditions yields null, not
		 * an empty list.
		 */
		private ArrayList<Conditions> conditionList;

		public ArrayList<Conditions> getConditionList() {
			return conditionList;
		}

		public void setConditionList(ArrayList<Conditions> conditionList) {
			this.conditionList = conditionList;
		}

		/**
		 * Condition on another element: its value compared with the operator.
		 */
		public class Conditions {

			/**
			 * Refers to another element only by its id string, not by an object reference.
			 */
			private String elementId;
			private String operator;
			private String value;

			public String getElementId() {
				return elementId;
			}

			public void setElementId(String elementId) {
				this.elementId = elementId;
			}

			public String getOperator() {
				return operator;
			}

			public void setOperator(String operator) {
				this.operator = operator;
			}

			public String getValue() {
				return value;
			}

			public void setValue(String value) {
				this.value = value;
			}
		}
	}

}
