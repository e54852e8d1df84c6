/*
 * Fetches one message's subject, content and answer flag from the server and carries them, with a
 * date line set by the caller, between activities as a Parcelable. sendRequest puts the action,
 * token and app version into metadata and the message id into the request body, then sends the
 * request built by Request. The reply's action and token are stored in AppData before
 * AppData.isSuccess is asked. On success the three reply fields are read; otherwise the reply goes
 * to the shared ErrorResponse.
 */
package cz.nordevio.fio.api;

import android.os.Parcel;
import android.os.Parcelable;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one message with "detail-message". Parcelable, so the filled object is handed to
 * MessageDetailActivity; only subject, content, answerExpected and dateLine travel in the parcel.
 */
public class DetailMessage implements Parcelable {

	private final String ACTION = "detail-message";
	private String subject;
	private String content;
	/**
	 * Boxed, so it stays null until a successful reply sets it; writeValue and readValue keep that
	 * null across the parcel.
	 */
	private Boolean answerExpected;
	/**
	 * sendRequest never fills this; only setDateLine does.
	 */
	private String dateLine;
	private JSONObject json;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private ErrorResponse errorResponse;
	private String appVersion;

	public DetailMessage(String appVersion) {
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		errorResponse = ErrorResponse.getInstance();
		this.appVersion = appVersion;
	}

	public void sendRequest(String token, long id)
			throws ApplicationException, JSONException {
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", this.appVersion });

		requestMap.put("messageId", id);

		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		// The same field first holds the outgoing request, then the parsed reply.
		json = new JSONObject(response);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		// The reply's token replaces the stored one, so later requests are built with the new
		// token.
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			subject = Request.getStringValue(json, "response", "subject");
			content = Request.getStringValue(json, "response", "content");
			answerExpected = Request.getBooleanValue(json, "response", "answerExpected");
		} else {
			// On failure, subject, content and answerExpected keep their earlier values, which are
			// null on a fresh object.
			errorResponse.setError(json);
		}
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public Boolean getAnswerExpected() {
		return answerExpected;
	}

	public String getDateLine() {
		return dateLine;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}

	/**
	 * Reads the fields in the same order that writeToParcel writes them. If one order changes
	 * without the other, the values land in the wrong fields.
	 */
	private DetailMessage(Parcel in) {
		subject = in.readString();
		content = in.readString();
		answerExpected = (Boolean) in.readValue(Boolean.class.getClassLoader());
		dateLine = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(subject);
		out.writeString(content);
		out.writeValue(answerExpected);
		out.writeString(dateLine);
	}

	public static final Parcelable.Creator<DetailMessage> CREATOR = new Creator<DetailMessage>() {

		public DetailMessage createFromParcel(Parcel in) {
			return new DetailMessage(in);
		}

		public DetailMessage[] newArray(int size) {
			return new DetailMessage[size];
		}
	};

}
