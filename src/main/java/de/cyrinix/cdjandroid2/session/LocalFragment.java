/*
 * Shows the song list downloaded from the session's HTTP address, lets the user narrow it with a
 * search box, pick one song and send its id through the session activity. onCreateView wires the
 * views and listeners, then starts loadLocalSongs. That method downloads on a background thread
 * and hands the result to setLocalSongs on the UI thread. The picked song lives in CurrentSong: a
 * list click sets it, sendRequest reads it and messagePostProcess clears it.
 */
package de.cyrinix.cdjandroid2.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.cyrinix.cdjandroid2.R;
import de.cyrinix.cdjandroid2.SessionActivity;
import de.cyrinix.cdjandroid2.data.LocalSong;
import de.cyrinix.cdjandroid2.http.LocalListDownload;

import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends Fragment {

	private View FragmentView;
	
	private SessionActivity ParentActivity;
	
	private EditText txtSearch;
    private ListView listItems;
    private TextView lblListEmpty;
    private ProgressBar prgrLocalLoading;
    
    private EditText txtCurrentLocalSong;
    private Button btnSend;
    
	private LocalSongAdapter SongAdapter;
	/**
	 * Song picked in the list. It is null until a row is clicked and again after
	 * messagePostProcess, and while it is null the send button does nothing.
	 */
	private LocalSong CurrentSong;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		FragmentView = inflater.inflate(R.layout.fragment_local, container, false);
		
		ParentActivity = (SessionActivity) getActivity();
		
		// Get references to elements
		txtSearch = (EditText) FragmentView.findViewById(R.id.txtLocalSearch);
		listItems = (ListView) FragmentView.findViewById(R.id.listLocalItems);
		lblListEmpty = (TextView) FragmentView.findViewById(R.id.lblListEmpty);
		prgrLocalLoading = (ProgressBar) FragmentView.findViewById(R.id.prgrLocalLoading);
		
		txtCurrentLocalSong = (EditText) FragmentView.findViewById(R.id.txtCurrentLocalSong);
		btnSend = (Button) FragmentView.findViewById(R.id.btnSend);
		
		// Initialize local track list
		SongAdapter = new LocalSongAdapter(ParentActivity, new ArrayList<LocalSong>());
		// The adapter starts with an empty list so the view can be shown before the download
		// finishes; setLocalSongs fills it later.
		listItems.setAdapter(SongAdapter);
		// While the adapter holds no rows, the ListView shows lblListEmpty in its place.
		listItems.setEmptyView(lblListEmpty);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocalSong song = (LocalSong) parent.getItemAtPosition(position);
				CurrentSong = song;
				// The field shows the song as title, a dash, then interpret, e.g. "Song - Band".
				txtCurrentLocalSong.setText(song.getTitle() + " - " + song.getInterpret());
			}
		});
		
		// Initialize text search box
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke filters again asynchronously; the adapter's filter matches the
				// text against title, interpret and album.
				SongAdapter.getFilter().filter(s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		// Initialize network button
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest();
			}
		});
    	
		// Called last, so every view used by setLoading and setLocalSongs is already looked up.
		loadLocalSongs();
		
    	return FragmentView;
    }
    
    // Download local song list
    private void loadLocalSongs() {
    	// Start loading
    	setLoading(true);
    	// The address is read here on the UI thread, before the worker starts, and captured as a
    	// final local for it.
    	final String address = ParentActivity.CurrentSession.getHttpAddress();
    	// Define and execute download task
        Thread downloadThread = new Thread(new Runnable() {
        	@Override
			public void run() {
				// The download runs off the UI thread; setLocalSongs treats a null result as a
				// failed download.
				final List<LocalSong> songs = LocalListDownload.DownloadList(address);
				// Views may only be changed on the UI thread, so the result is posted back there.
				ParentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLocalSongs(songs);
					}
				});
			}
        });
        downloadThread.start();
    }
    
    private void setLoading(boolean loading) {
    	listItems.setVisibility(loading ? View.GONE : View.VISIBLE);
    	prgrLocalLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    	// The empty label is hidden while loading so it does not show next to the spinner; it is
    	// not made visible again here when loading ends.
    	if (loading) { lblListEmpty.setVisibility(View.GONE); }
    }
    
    // Update local song items
    private void setLocalSongs(List<LocalSong> newSongs) {
    	// End loading
    	setLoading(false);
    	// updateData shows the full list, so the current search text is applied again; otherwise
    	// text typed during the download would not be reflected. On null the old rows stay as they
    	// were and only a toast reports the failure.
    	if (newSongs != null) {
    		// Update adapter data
    		SongAdapter.updateData(newSongs);
    		// Re-run last filter
    		SongAdapter.getFilter().filter(txtSearch.getText().toString());
    	} else {
    		Toast.makeText(ParentActivity, "Could not download local file list!", Toast.LENGTH_SHORT).show();
    	}
    }
    
    private void sendRequest() {
    	if (CurrentSong != null) {
			// Only the song id is sent, as a decimal string with the "Local" type.
			ParentActivity.sendMessage("Local", Integer.toString(CurrentSong.getId()));
		}
    }
    
	/**
	 * Clears the selection and its text field, so another send needs a new pick first.
	 */
	public void messagePostProcess() {
		// Reset UI
		CurrentSong = null;
		txtCurrentLocalSong.setText("");
	}
}
