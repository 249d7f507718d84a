/*
 * Forwards frame-building requests to a replaceable SentenceBuilder. Each send method passes its
 * arguments unchanged to the matching buildSentence method and returns the built string without
 * transmitting anything itself.
 */
package com.valledex.command;

public class FrameSender {
	/**
	 * Can be swapped at any time through setDelegate. If it is null, every send method throws
	 * NullPointerException.
	 */
	private SentenceBuilder delegate;

	public FrameSender(SentenceBuilder delegate) {
		this.delegate = delegate;
	}

	public SentenceBuilder getDelegate() {
		return delegate;
	}

	public void setDelegate(SentenceBuilder delegate) {
		this.delegate = delegate;
	}

	public String sendCardFrame(String myCardNo, String cardType, String serialNum, String text) {
		String sb = null;
		sb = delegate.buildSentenceType11(myCardNo, cardType,
				serialNum, text);
		return sb;

	}

	public String sendLocationFrame(String myCardNo, String cardType, String serialNum, double latitude,
			double longitude, double height, float speed, float direction) {
		String sb = null;

		sb = delegate.buildSentenceType14(myCardNo, cardType,
				serialNum, latitude, longitude, height, speed, direction);

		return sb;

	}
	
	public String sendLocationFrameWithText(String myCardNo, String cardType, String serialNum, String userData, double latitude,
			double longitude, double height, float speed, float direction) {
		String sb = null;

		sb = delegate.buildSentenceType14Ext(myCardNo, cardType,
				serialNum, userData, latitude, longitude, height, speed, direction);

		return sb;

	}

}
