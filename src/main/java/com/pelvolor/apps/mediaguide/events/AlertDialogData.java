/*
 * Holds the text for an alert dialog: a title, a message and up to three button labels (positive,
 * negative, neutral), all plain mutable strings with getters and setters.
 */
package com.pelvolor.apps.mediaguide.events;

public class AlertDialogData {

	private String	title;
	private String	message;
	private String	posTitle;
	private String	negTitle;
	private String	neutralTitle;

	/**
	 * Leaves every field null until the setters fill them in.
	 */
	public AlertDialogData() {

	}

	/**
	 * The overloads fill labels from left to right, and any label not passed stays null, so this
	 * form leaves the negative and neutral labels null.
	 */
	public AlertDialogData(String title, String message, String posTitle) {
		this.title = title;
		this.message = message;
		this.posTitle = posTitle;
	}

	public AlertDialogData(String title, String message, String posTitle, String negTitle) {
		this.title = title;
		this.message = message;
		this.posTitle = posTitle;
		this.negTitle = negTitle;
	}

	public AlertDialogData(String title, String message, String posTitle, String negTitle, String neutralTitle) {
		this.title = title;
		this.message = message;
		this.posTitle = posTitle;
		this.negTitle = negTitle;
		this.neutralTitle = neutralTitle;
	}

	public String getMessage() {
		return message;
	}

	public String getNegTitle() {
		return negTitle;
	}

	public String getNeutralTitle() {
		return neutralTitle;
	}

	public String getPosTitle() {
		return posTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNegTitle(String negTitle) {
		this.negTitle = negTitle;
	}

	public void setNeutralTitle(String neutralTitle) {
		this.neutralTitle = neutralTitle;
	}

	public void setPosTitle(String posTitle) {
		this.posTitle = posTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
