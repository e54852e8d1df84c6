/*
 * Holds one message's id, subject, send time, bulk flag and unread flag. The time is parsed from
 * the API's UTC timestamp and shown in the device's time zone. The two date-string methods share a
 * lazily built two-digit minute formatter and a lazily built end-of-yesterday boundary, both in
 * static fields. The parcel constructor reads the fields back in the order writeToParcel writes
 * them.
 */
package cz.nordevio.fio.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageEntity implements Parcelable {

	private static Calendar yesterday;
	private static NumberFormat format;

	private Long messageId;
	private String subject;
	private Calendar date;
	private Boolean bulk;
	private Boolean unread;

	public static Calendar parseApiDate(String date) {
		Calendar r = null;
		// Only the exact form digits-T-time-Z matches; fractional seconds or an offset leave the
		// result null.
		Pattern p = Pattern
				.compile("^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})Z\\z");
		Matcher m = p.matcher(date);
		if (m.matches()) {
			int yr = Integer.valueOf(m.group(1)).intValue();
			int mt = Integer.valueOf(m.group(2)).intValue();
			// Calendar months count from zero, so a month field of 03 becomes 2.
			mt--;
			int dy = Integer.valueOf(m.group(3)).intValue();
			int hr = Integer.valueOf(m.group(4)).intValue();
			int min = Integer.valueOf(m.group(5)).intValue();
			int sec = Integer.valueOf(m.group(6)).intValue();
			r = Calendar.getInstance(TimeZone.getTimeZone("UCT"));
			r.set(yr, mt, dy, hr, min, sec);
		}
		return r;
	}

	public MessageEntity(Long messageId, String subject, String date,
			Boolean bulk, Boolean unread) {
		super();
		// A null messageId throws here. An unparseable date leaves date null, and
		// getFullDateString and getDependentDateString then throw NullPointerException.
		this.messageId = messageId.longValue();
		this.subject = subject;
		this.date = parseApiDate(date);
		this.bulk = bulk;
		this.unread = unread;
	}

	public MessageEntity(Parcel in) {
		messageId = in.readLong();
		subject = in.readString();
		// date is written as a serialized Calendar in writeToParcel
		date = (Calendar) in.readSerializable();
		// Each flag travels as a one-element boolean array. readBooleanArray needs an array of the
		// written length, so this one buffer serves both reads.
		boolean myBooleanArr[] = new boolean[1];
		in.readBooleanArray(myBooleanArr);
		bulk = myBooleanArr[0];
		in.readBooleanArray(myBooleanArr);
		unread = myBooleanArr[0];
	}

	public MessageEntity() {

	}

	public String getFullDateString() {
		// The instant is copied into a calendar in the default zone so the fields are local time,
		// written as d. M. yyyy H:mm.
		Calendar date = new GregorianCalendar(TimeZone.getDefault());
		date.setTimeInMillis(this.date.getTimeInMillis());
		return new StringBuilder().append(date.get(Calendar.DAY_OF_MONTH))
				.append(". ").append(date.get(Calendar.MONTH) + 1)
				.append(". ").append(date.get(Calendar.YEAR)).append(" ")
				.append(date.get(Calendar.HOUR_OF_DAY)).append(":")
				.append(getFormat().format(date.get(Calendar.MINUTE)))
				.toString();
	}

	public String getDependentDateString() {
		Calendar yesterday = getYesterday();
		long time = yesterday.getTimeInMillis();
		Calendar date = new GregorianCalendar(TimeZone.getDefault());
		date.setTimeInMillis(this.date.getTimeInMillis());
		// Times after the end of yesterday show only H:mm, and older ones show d.M.yyyy H:mm. A
		// minute of 5 prints as 05.
		return this.date.getTimeInMillis() > time ? new StringBuilder()
				.append(date.get(Calendar.HOUR_OF_DAY))
				.append(":")
				.append(getFormat().format(date.get(Calendar.MINUTE)))
				.toString() : new StringBuilder()
				.append(date.get(Calendar.DAY_OF_MONTH)).append(".")
				.append(date.get(Calendar.MONTH) + 1).append(".")
				.append(date.get(Calendar.YEAR)).append(" ")
				.append(date.get(Calendar.HOUR_OF_DAY)).append(":")
				.append(getFormat().format(date.get(Calendar.MINUTE)))
				.toString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(messageId);
		out.writeString(subject);
		out.writeSerializable(date);
		// bulk and unread are unboxed here, so a null flag throws NullPointerException.
		out.writeBooleanArray(new boolean[] { bulk });
		out.writeBooleanArray(new boolean[] { unread });
	}

	public static final Parcelable.Creator<MessageEntity> CREATOR = new Creator<MessageEntity>() {

		public MessageEntity createFromParcel(Parcel in) {
			return new MessageEntity(in);
		}

		public MessageEntity[] newArray(int size) {
			return new MessageEntity[size];
		}
	};

	private static Calendar getYesterday() {
		// The boundary, 23:59:59 on the day before the first call, is computed once and kept in
		// the static field for the life of the process.
		if (MessageEntity.yesterday == null) {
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
			// A minimum of two integer digits turns 7 into 07, using the default locale.
			format.setMinimumIntegerDigits(2);
		}
		return format;
	}

	public Long getMessageId() {
		return messageId;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public Boolean getBulk() {
		return bulk;
	}

	public void setBulk(Boolean bulk) {
		this.bulk = bulk;
	}

	public Boolean getUnread() {
		return unread;
	}

	public void setUnread(Boolean unread) {
		this.unread = unread;
	}

}
