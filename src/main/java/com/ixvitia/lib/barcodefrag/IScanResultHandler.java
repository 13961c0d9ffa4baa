/*
 * Receives the decoded barcode text passed on by the fragment's sendResult.
 */
package com.ixvitia.lib.barcodefrag;

public interface IScanResultHandler {
	void scanResult(String strResult);
}
