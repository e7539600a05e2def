package de.cyrinix.cdjandroid2.session.action;

import android.net.Uri;

/*
 * Action carrying data from another app
 */
public class TransferAction extends ExternalAction {
	
// Private Properties
	
	private Uri Data;
	private String DisplayName;

// Constructor
	
	public TransferAction(Uri transferData, String transferDisplayName) {
		// Both values are stored as given; neither is checked for null.
		Data = transferData;
		DisplayName = transferDisplayName;
	}
	
// Public Methods
	
	public Uri getData() {
		return Data;
	}
	
	public String getDisplayName() {
		return DisplayName;
	}

}
