package cz.nordevio.fio.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Date;

/** simple inheritance */
public class EditTextOrder extends EditText {
	
	private Context context; 
	/**
	 * The shown text may differ from the value to be submitted, so the real one is kept here.
	 */
	private String realValue; // store real value of EditText, for proper value return.
	private String elementId; // store real id of element
	/**
	 * Kept apart from the text so a date or time picked by the user can be read back without
	 * parsing.
	 */
	private Date date; // for holding date object for date/time purposes. 

	public EditTextOrder(Context context, AttributeSet attrs)  { 
		super(context, attrs); // base constructor 
		this.context = context;
	}	
	
	public String getRealValue() {
		return realValue;
	}

	public void setRealValue(String realValue) {
		this.realValue = realValue;
	}

	public String getElementId() {
		return elementId;
	}

	public void setElementId(String elementId) {
		this.elementId = elementId;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public Date getDate() {
		return date;
	}
}
