/*
 * Shows the session's playlist, loaded on a background thread from the session's HTTP address,
 * once per button press or repeatedly while auto-reload is on. reloadPlaylist downloads the list
 * and posts the result to setPlaylist on the UI thread, which swaps in a new adapter. Auto-reload
 * runs UpdateTask every two seconds through updateTimer. Each run asks for the playlist index and
 * reloads only when it has grown. onDestroy cancels the timer.
 */
package de.cyrinix.cdjandroid2.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.cyrinix.cdjandroid2.R;
import de.cyrinix.cdjandroid2.SessionActivity;
import de.cyrinix.cdjandroid2.data.PlaylistEntry;
import de.cyrinix.cdjandroid2.helper.StoredSettings;
import de.cyrinix.cdjandroid2.http.PlaylistDownload;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlaylistFragment extends Fragment {

	private View FragmentView;
	
	private SessionActivity ParentActivity;
	/**
	 * Non-null only while auto-reload is on; setAutoload and onDestroy both use it.
	 */
	private Timer updateTimer;
	
	private ListView listPlaylist;
	private TextView lblPlaylistEmpty;
    private ToggleButton tglAutoReloadPlaylist;
    private Button btnReloadPlaylist;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		FragmentView = inflater.inflate(R.layout.fragment_playlist, container, false);
		
		ParentActivity = (SessionActivity) getActivity();
		
		// Get references to elements
		btnReloadPlaylist = (Button) FragmentView.findViewById(R.id.btnReloadPlaylist);
		btnReloadPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadPlaylist();
			}
		});
		
		tglAutoReloadPlaylist = (ToggleButton) FragmentView.findViewById(R.id.tglAutoReloadPlaylist);
		tglAutoReloadPlaylist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setAutoload(isChecked);
			}
		});
		
		listPlaylist = (ListView) FragmentView.findViewById(R.id.listPlaylist);
		lblPlaylistEmpty = (TextView) FragmentView.findViewById(R.id.lblPlaylistEmpty);
		
		// Show placeholder when playlist is empty
		listPlaylist.setEmptyView(lblPlaylistEmpty);
		
		// Set auto-loading of playlist
		if (StoredSettings.IsAutoreloadDefault(ParentActivity)) {
			// Checking the toggle goes through setAutoload, whose first timer run fires at once,
			// so no separate load is needed; otherwise the list is loaded one time here.
			tglAutoReloadPlaylist.setChecked(true);
		} else {
			reloadPlaylist();
		}
		
		return FragmentView;
	}
	
	@Override
	public void onDestroy() {
		// Stop timer
		if (updateTimer != null) {
			// Cancelling stops further runs; threads an earlier run has already started still
			// finish.
			updateTimer.cancel();
			updateTimer = null;
		}
		
		super.onDestroy();
	}
	
    // Download playlist
    private void reloadPlaylist() {
    	final String address = ParentActivity.CurrentSession.getHttpAddress();
    	// Define and execute download task
        Thread downloadThread = new Thread(new Runnable() {
        	@Override
			public void run() {
				final List<PlaylistEntry> playlist = PlaylistDownload.Download(address);
				ParentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setPlaylist(playlist);
					}
				});
			}
        });
        downloadThread.start();
    }
    
    private void setAutoload(boolean enable) {
    	if (enable) {
    		// A timer from an earlier view of this fragment is stopped first.
    		if (updateTimer != null) { updateTimer.cancel(); }
    		updateTimer = new Timer();
    		// The first run fires at once, then one every 2000 ms. A fresh UpdateTask starts at
    		// index 0, so turning auto-reload back on reloads on its first poll if the server
    		// reports an index above 0.
    		updateTimer.schedule(new UpdateTask(), 0, 2000);
    	} else {
    		if (updateTimer != null) { updateTimer.cancel(); }
    		updateTimer = null;
    	}
    }
    
    // Update playlist items
    private void setPlaylist(List<PlaylistEntry> data) {
        // Each call builds a new adapter; on null data it is not attached, so the previous list
        // stays visible next to the toast.
        PlaylistAdapter PlaylistItemAdapter = new PlaylistAdapter(ParentActivity, data);
        
        if (data != null) {
        	listPlaylist.setAdapter(PlaylistItemAdapter);
        } else {
        	Toast.makeText(ParentActivity, "Could not load playlist", Toast.LENGTH_SHORT).show();
        }
    }
    
    private class UpdateTask extends TimerTask {
    	
    	/**
    	 * Highest playlist index this task has seen; starting at 0 means the first poll reloads
    	 * only when the server reports a positive index.
    	 */
    	private int lastPlaylistIndex = 0;

		@Override
		public void run() {
			final String address = ParentActivity.CurrentSession.getHttpAddress();
			// The index query runs on its own thread so the timer thread does not wait on the
			// network, and a reload starts yet another thread through reloadPlaylist.
			Thread indexThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int newIndex = PlaylistDownload.GetIndex(address);
					// Only an index higher than the last one seen triggers a reload; equal or
					// lower values are ignored. Polls that overlap check and set it in turn.
					synchronized (UpdateTask.this) {
						if (newIndex > lastPlaylistIndex) {
							lastPlaylistIndex = newIndex;
							reloadPlaylist();
						}
					}
				}
			});
			indexThread.start();
		}
    }
}
