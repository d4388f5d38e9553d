/*
 * Holds the text of one decoded barcode.
 */
package com.welravex.app.qrcode;

public class QrResult {

	String text;

	public QrResult(String text){
		this.text = text;
	}

}
