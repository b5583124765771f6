/*
 * Holds a chat message in memory, with no database annotations. Messages sort by creation time,
 * which is taken when the object is built, so sorting a list puts the oldest first.
 */
package com.lanteren.xs.android.core.database.model;

import java.util.Date;

public class Message implements Comparable<Message> {
private int studyId;
/**
 * Starts unread; only setMessageRead changes it.
 */
private boolean messageRead = false;
private String message;
private int userId;
private int probandId;
private boolean fromProband = false;
private Date creationDate= new Date();

/**
 * Message object.
 * 
 * @param studyId
 * @param probandId
 * @param userId
 * @param message
 */
	public Message(int studyId, int probandId, int userId, String message) {
		super();
		this.studyId = studyId;
		this.probandId = probandId;
		this.userId = userId;
		this.message = message;
	}
	/**
	 * Message from the proband
	 * @param studyId
	 * @param probandId
	 * @param message
	 */
	public Message(int studyId, int probandId, String message) {
		// Marks the message as sent by the proband; userId keeps its default of 0 here.
		this.studyId = studyId;
		this.fromProband = true;
		this.probandId = probandId;
		this.message = message;
	}	
	public Date getCreationDate() {
		return creationDate;
	}
	public String getMessage() {
		return message;
	}
	public int getProbandId() {
		return probandId;
	}
	public int getStudyId() {
		return studyId;
	}
	public int getUserId() {
		return userId;
	}
	
	public boolean isFromProband() {
		return fromProband;
	}
	public boolean isRead() {
		return messageRead;
	}
	public void setMessageRead(boolean read){
		this.messageRead = read;
	}
	@Override
	public int compareTo( Message another) {
		// Returns 0 when both messages were created in the same millisecond.
		return this.creationDate.compareTo(another.creationDate);
	}

}
