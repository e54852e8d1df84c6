/*
 * Holds one news item (id, title, perex, optional detail text and a publication time), decoding
 * HTML entities on input and parsing the API timestamp into a Calendar. Items can be passed
 * through a Parcel. Two formatters render the time in the device zone, and the shorter one drops
 * the date for items newer than the end of yesterday.
 */
package cz.nordevio.fio.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.nordevio.framework.parser.HTMLEntities;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsEntity implements Parcelable {

	private long id;
	private String title;
	private String perex;
	private String detail;
	private Calendar date;
	
	/**
	 * Shared helpers built lazily: a two-digit minute formatter and the end-of-yesterday boundary.
	 */
	private static NumberFormat format;
	private static Calendar yesterday;
	
	/**
	 * Accepts only the exact form yyyy-MM-ddTHH:mm:ssZ and returns null for anything else, so date
	 * can be null after the constructor.
	 */
	public static Calendar parseApiDate (String date) {
		Calendar r = null;
		Pattern p = Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})Z\\z");  
		Matcher m = p.matcher(date);  
		if(m.matches()){  
			int yr=Integer.valueOf(m.group(1));  
			// Calendar months start at 0, so a month of 03 becomes 2.
			int mt=Integer.valueOf(m.group(2));mt--;
			int dy=Integer.valueOf(m.group(3));
			int hr=Integer.valueOf(m.group(4));
			int min=Integer.valueOf(m.group(5));
			int sec=Integer.valueOf(m.group(6));
			r = Calendar.getInstance(TimeZone.getTimeZone("UCT"));
			r.set(yr,mt,dy,hr,min,sec);
		}
		return r;
	}
	
	public NewsEntity(Long id, String title, String perex, String date){
		this.id=id;
		this.title=HTMLEntities.unhtmlentities(title);
		this.perex=HTMLEntities.unhtmlentities(perex);
		this.date=parseApiDate(date);
	}
	
	/**
	 * Reads fields in the same order writeToParcel writes them; a change to one needs the same
	 * change in the other.
	 */
	public NewsEntity(Parcel in) {
		this.id = in.readLong();
		this.title = in.readString();
		this.perex = in.readString();
		this.detail = in.readString();
		this.date = (Calendar) in.readSerializable();
	}

	public long getId(){
		return id;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getPerex(){
		return perex;
	}
	
	public String getDetail(){
		return detail;
	}
	
	public boolean hasDetail(){
		return (detail!=null);
	}
	
	public void setDetail(String detail){
		// HTML entities in the detail are decoded before it is stored.
		this.detail=HTMLEntities.unhtmlentities(detail);
	}
	
	public Calendar getDate(){
		return date;
	}
	
	public String getFullDateString() {
		// Copies the instant into a calendar in the device zone so the fields are local time; a
		// minute of 7 prints as 07.
		Calendar date = new GregorianCalendar(TimeZone.getDefault());
		date.setTimeInMillis(this.date.getTimeInMillis());
		
		return date.get(Calendar.DAY_OF_MONTH) + "." + (date.get(Calendar.MONTH) + 1) + "." + date.get(Calendar.YEAR) + " " + date.get(Calendar.HOUR_OF_DAY) + ":" + getFormat().format(date.get(Calendar.MINUTE)); 

	}
	
	public String getDependentDateString() {
		// The boundary is computed on the first call and reused for the life of the process.
		Calendar yesterday = getYesterday();
		long time = yesterday.getTimeInMillis();
		Calendar date = new GregorianCalendar(TimeZone.getDefault());
		date.setTimeInMillis(this.date.getTimeInMillis());
		
		// Items after the end of yesterday show only hour and minute; older ones also get the full
		// date.
		if (this.date.getTimeInMillis() > time) {
			return date.get(Calendar.HOUR_OF_DAY) + ":" + getFormat().format(date.get(Calendar.MINUTE));
		}
		return date.get(Calendar.DAY_OF_MONTH) + "." + (date.get(Calendar.MONTH) + 1) + "." + date.get(Calendar.YEAR) + " " + date.get(Calendar.HOUR_OF_DAY) + ":" + getFormat().format(date.get(Calendar.MINUTE)); 
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(title);
		out.writeString(perex);
		out.writeString(detail);
		out.writeSerializable(date);
	}
	
	public static final Parcelable.Creator<NewsEntity> CREATOR = new Parcelable.Creator<NewsEntity>()
	{
	       public NewsEntity createFromParcel(Parcel in)
	       {
	    		return new NewsEntity(in);
	       }

	       public NewsEntity[] newArray(int size)
	       {
	           return new NewsEntity[size];
	       }
	};
	
	/**
	 * Takes the current time, steps back one day and sets 23:59:59; milliseconds keep their
	 * current value.
	 */
	public static Calendar getYesterday() {
		if (yesterday == null) {
			yesterday = Calendar.getInstance(TimeZone.getDefault());
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			yesterday.set(Calendar.HOUR_OF_DAY, 23);
			yesterday.set(Calendar.MINUTE, 59);
			yesterday.set(Calendar.SECOND, 59);
		}
		return yesterday;
	}
	
	private static NumberFormat getFormat() {
		if (format == null) {
			format = NumberFormat.getInstance();
			format.setMinimumIntegerDigits(2);
		}
		return format;
	}
}
