package de.cyrinix.cdjandroid2.session.action;

/*
 * Action carrying a session server string
 */
public class SessionAction extends ExternalAction {
	
// Private Properties
	
	private String ServerString;
	
// Constructor
	
	public SessionAction(String serverString) {
		// Stored as given; null is not rejected.
		ServerString = serverString;
	}
	
// Public Methods
	
	public String getServerString() {
		return ServerString;
	}

}
