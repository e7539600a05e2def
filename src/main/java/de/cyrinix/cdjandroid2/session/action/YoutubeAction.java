package de.cyrinix.cdjandroid2.session.action;

/*
 * Action carrying a Youtube video ID
 */
public class YoutubeAction extends ExternalAction {
	
// Private Properties
	
	private String YoutubeID;

// Constructor
	
	public YoutubeAction(String youtubeId) {
		// Stored as given; no format or null check.
		YoutubeID = youtubeId;
	}
	
// Public Methods
	
	public String getYoutubeID() {
		return YoutubeID;
	}

}
