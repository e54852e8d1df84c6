/*
 * Fetches one page of the user's messages, selected by count and skip, and returns them as
 * Messages records or converted to MessageEntity objects. sendRequest sends the action, token and
 * app version as metadata plus the count and skip parameters, and records the reply's action and
 * token in AppData. On success it reads the paging values currentSkip and hasNext before parsing
 * the messages array; on failure the reply goes to the shared ErrorResponse. After a successful
 * call, callers use getCurrentSkip and getHasNext to request the next page.
 */
package cz.nordevio.fio.api;

import cz.nordevio.fio.entity.MessageEntity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMessages {

    private HashMap<String, Object> requestMap;
    private Vector<String[]> metadata;
    private ErrorResponse errorResponse;
    
    private String appVersion;
    private final String ACTION = "list-messages";
    private String action;
    private String token;
    /**
     * Paging state taken from the last successful reply; both stay null until one arrives.
     */
    private Integer currentSkip;
    private Boolean hasNext;
    /**
     * Never cleared, so messages from several pages fetched on the same object accumulate here in
     * the order received.
     */
    private ArrayList<Messages> messageList = new ArrayList<Messages>();
    private JSONObject json;
    private JSONArray jsonArray;

    public ListMessages(String version) {
        this.metadata = new Vector<String[]>();
        this.requestMap = new HashMap<String, Object>();
        this.errorResponse = ErrorResponse.getInstance();
        this.appVersion = version;
    }
    
    public void sendRequest(String token, Integer count, Integer skip)
            throws ApplicationException, JSONException {

        this.metadata.add(new String[] { "action", this.ACTION });
        this.metadata.add(new String[] { "token", token });
        this.metadata.add(new String[] { "app", this.appVersion});
        
        // put replaces earlier entries, so a repeated call on the same object sends only its
        // newest count and skip.
        this.requestMap.put("count", count);
        this.requestMap.put("skip", skip);
        
        json = Request.createRequest(metadata, requestMap, null);
        String back = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(back);
                
        AppData.setAction(json
                .getJSONObject("metadata")
                .getString("action"));
                
        AppData.setToken(Request.getToken(json));

        if (AppData.isSuccess()) {
            // Read before the loop, because the loop replaces this.json with each message object
            // and the response block would no longer be reachable through it.
            this.currentSkip = Request.getIntegerValue(json, "response", "currentSkip");
            this.hasNext = Request.getBooleanValue(json, "response", "hasNext");
            jsonArray = json
                    .getJSONObject("response")
                    .getJSONArray("messages");
            for (int i = 0; i < jsonArray.length(); i++) {
                Messages messages = new Messages();
                this.json = jsonArray.getJSONObject(i);
                messages.setMessageId(Request.getLongValue(this.json, "messageId"));
                messages.setSubject(Request.getStringValue(this.json, "subject"));
                messages.setDate(Request.getStringValue(this.json, "date"));
                // bulk and unread are kept as boxed Booleans, exactly as Request.getBooleanValue
                // returns them.
                messages.setBulk(Request.getBooleanValue(this.json, "bulk"));
                messages.setUnread(Request.getBooleanValue(this.json, "unread"));

                this.messageList.add(messages);
            }
        }
        else {
            // On failure the paging fields keep their previous values and the message list is
            // unchanged.
            errorResponse.setError(json);
        }
    }

    public String getAction() {
        return this.action;
    }

    public ArrayList<Messages> getMessageList() {
        return this.messageList;
    }

    /**
     * Builds a new list on every call, one MessageEntity per Messages in the same order; a message
     * with a null id makes the longValue call throw NullPointerException.
     */
    public ArrayList<MessageEntity> getMessagesEntityList() {
        
        ArrayList<MessageEntity> r = new ArrayList<MessageEntity>();
        for (Messages m : this.messageList) {
            r.add(new MessageEntity(Long.valueOf(m.getMessageId().longValue()),
                    m.getSubject(),
                    m.getDate(),
                    m.getBulk(),
                    m.getUnread()));
        }
        return r;
        
    }
    
    /**
     * Inner, non-static holder whose fields map directly to the keys of one message object; date
     * is kept as the string the service sent.
     */
    public class Messages {
        private Long messageId;
        private String subject;
        private String date;
        private Boolean bulk;
        private Boolean unread;
    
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
    
        public String getDate() {
            return date;
        }
    
        public void setDate(String date) {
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

    /**
     * @return the currentSkip
     */
    public Integer getCurrentSkip() {
        return currentSkip;
    }

    /**
     * @return the hasNext
     */
    public Boolean getHasNext() {
        return hasNext;
    }

}
