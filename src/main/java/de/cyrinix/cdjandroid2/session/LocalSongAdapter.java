/*
 * Array adapter for songs that keeps the full list in Data beside the rows currently shown, and
 * filters it by search text. updateData replaces both the full list and the shown rows. The filter
 * builds matches from Data in performFiltering and replaces the shown rows in publishResults.
 * getView fills each row with title, interpret and album.
 */
package de.cyrinix.cdjandroid2.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import de.cyrinix.cdjandroid2.R;
import de.cyrinix.cdjandroid2.data.LocalSong;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalSongAdapter extends ArrayAdapter<LocalSong> {

	/**
	 * Full, unfiltered list that every filter run searches; the rows shown may be a subset of it.
	 */
	private List<LocalSong> Data;
	private Filter LocalSongFilter;
	
	public LocalSongAdapter(Context context, LocalSong[] data) {
		super(context, R.layout.listitem_localsong, data);
		// The array's elements are copied into a new list, which becomes Data.
		Data = new ArrayList<LocalSong>(Arrays.asList(data));
		initializeFilter();
	}
	
	public LocalSongAdapter(Context context, List<LocalSong> data) {
		super(context, R.layout.listitem_localsong, data);
		Data = data;
		initializeFilter();
	}
	
	public void updateData(List<LocalSong> newData) {
		this.Data = newData;
		clear();
		addAll(Data);
		notifyDataSetChanged();
	}
	
	private void initializeFilter() {
		LocalSongFilter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				
				// Matching is a case-insensitive substring search in title, interpret or album;
				// e.g. "ab" matches a title "Abba". An empty string matches every song, so
				// clearing the search box shows the whole list.
				if (constraint != null) {
					List<LocalSong> resultSongs = new ArrayList<LocalSong>();
					for (LocalSong song : Data) {
						String search = constraint.toString().toLowerCase();
						if (song.getTitle().toLowerCase().contains(search)
								|| song.getInterpret().toLowerCase().contains(search)
								|| song.getAlbum().toLowerCase().contains(search)) {
							resultSongs.add(song);
						}
					}
					
					results.values = resultSongs;
					results.count = resultSongs.size();
				} else {
					// A null constraint returns the full list unfiltered.
					results.values = Data;
					results.count = Data.size();
				}
				
				return results;
			}
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				clear();
				addAll((ArrayList<LocalSong>) results.values);
				notifyDataSetChanged();
			}
		};
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Create row view
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// A recycled row is reused when the list passes one; only otherwise is a new one
			// inflated.
			rowView = inflater.inflate(R.layout.listitem_localsong, null);
		}
		
		// Get track data
		LocalSong item = getItem(position);
		
		// Manage list item
		if (item != null) {
			// Song Title
			TextView lblSongTitle = (TextView) rowView.findViewById(R.id.lblSongTitle);
			lblSongTitle.setText(item.getTitle());
			// Song Interpret
			TextView lblSongInterpret = (TextView) rowView.findViewById(R.id.lblSongInterpret);
			lblSongInterpret.setText(item.getInterpret());
			// Song Album
			TextView lblSongAlbum = (TextView) rowView.findViewById(R.id.lblSongAlbum);
			lblSongAlbum.setText(item.getAlbum());
		}
		
		return rowView;
	}
	
	@Override
	public Filter getFilter() {
		return LocalSongFilter;
	}
}
