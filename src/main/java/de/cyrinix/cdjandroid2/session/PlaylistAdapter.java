/*
 * Fills each playlist row with the entry's title, its duration as minutes and seconds, its user
 * and its service, reusing recycled rows when the list supplies them.
 */
package de.cyrinix.cdjandroid2.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.cyrinix.cdjandroid2.R;
import de.cyrinix.cdjandroid2.data.PlaylistEntry;

import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<PlaylistEntry> {
	
	public PlaylistAdapter(Context context, PlaylistEntry[] data) {
		super(context, R.layout.listitem_playlistentry, data);
	}
	
	public PlaylistAdapter(Context context, List<PlaylistEntry> data) {
		super(context, R.layout.listitem_playlistentry, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Create row view
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Only when no recycled row is given is a new one inflated.
			rowView = inflater.inflate(R.layout.listitem_playlistentry, null);
		}
		
		// Get track data
		PlaylistEntry item = getItem(position);
		
		// Manage list item
		if (item != null) {
			TextView lblEntryTitle = (TextView) rowView.findViewById(R.id.lblEntryTitle);
			TextView lblEntryDuration = (TextView) rowView.findViewById(R.id.lblEntryDuration);
			TextView lblEntryUser = (TextView) rowView.findViewById(R.id.lblEntryUser);
			TextView lblEntryService = (TextView) rowView.findViewById(R.id.lblEntryService);
			
			lblEntryTitle.setText(item.getTitle());
			// Duration arrives as whole seconds and is shown in the form built by presentDuration.
			lblEntryDuration.setText(presentDuration(item.getDuration()));
			lblEntryUser.setText(item.getUser());
			lblEntryService.setText(item.getService());
		}
		
		return rowView;
	}
	
	/**
	 * Formats a second count as zero-padded minutes and seconds: 125 gives 2 and 5, so "02:05".
	 * Minutes are not wrapped into hours, so 3725 gives "62:05".
	 */
	private static String presentDuration(int totalSeconds) {
		// Duration (seconds part stripped off)
    	int minutes = totalSeconds / 60;
    	// Seconds part of duration
    	int seconds = totalSeconds % 60;
    	
    	return String.format("%02d:%02d", minutes, seconds);
	}
}
