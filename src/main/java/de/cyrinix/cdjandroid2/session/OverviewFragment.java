/*
 * Shows the current session's server name and the services it offers. It also lets the user
 * favorite the server, start or stop the remote service and end the session. onCreateView fills
 * the views from the activity's CurrentSession, or a default name if there is none, then attaches
 * the toggle listeners. The remote toggle goes through setRemoteService, which either starts
 * RemoteService with the server string and the stored profile name and id, or stops it.
 */
package de.cyrinix.cdjandroid2.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.cyrinix.cdjandroid2.R;
import de.cyrinix.cdjandroid2.RemoteService;
import de.cyrinix.cdjandroid2.SessionActivity;
import de.cyrinix.cdjandroid2.helper.ServerInfo;
import de.cyrinix.cdjandroid2.helper.StoredFavorites;
import de.cyrinix.cdjandroid2.helper.StoredProfile;
import de.cyrinix.cdjandroid2.helper.StoredSettings;

public class OverviewFragment extends Fragment {

	private View FragmentView;
	
	private SessionActivity ParentActivity;

	private TextView lblServerName;
	private CheckBox chkLocalEnabled;
	private CheckBox chkTransferEnabled;
	private CheckBox chkYoutubeEnabled;
	private ToggleButton tglEnableRemote;
	private ToggleButton tglAddFavorites;
	private Button btnStopSession;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		FragmentView = inflater.inflate(R.layout.fragment_overview, container, false);

		ParentActivity = (SessionActivity) getActivity();

		// Get references to activity elements
		lblServerName = (TextView) FragmentView.findViewById(R.id.lblServerName);
		chkLocalEnabled = (CheckBox) FragmentView.findViewById(R.id.chkLocalEnabled);
		chkTransferEnabled = (CheckBox) FragmentView.findViewById(R.id.chkTransferEnabled);
		chkYoutubeEnabled = (CheckBox) FragmentView.findViewById(R.id.chkYoutubeEnabled);
		tglEnableRemote = (ToggleButton) FragmentView.findViewById(R.id.tglEnableRemote);
		tglAddFavorites = (ToggleButton) FragmentView.findViewById(R.id.tglAddFavorites);
		btnStopSession = (Button) FragmentView.findViewById(R.id.btnStopSession);
		
		// Set activity elements
		if (ParentActivity.CurrentSession != null) {
			ServerInfo session = ParentActivity.CurrentSession;
			// Server name
			lblServerName.setText(session.getServerName());
			// Available services
			chkLocalEnabled.setChecked(session.isLocalEnabled());
			chkTransferEnabled.setChecked(session.isTransferEnabled());
			chkYoutubeEnabled.setChecked(session.isYoutubeEnabled());
			// Favorite this server
			tglAddFavorites.setChecked(StoredFavorites.IsFavorite(ParentActivity, session));
		} else {
			// Without a session the checkboxes and the favorite toggle keep their layout defaults.
			lblServerName.setText(R.string.lblServerName_text_default);
		}

		// Initialize remote service enable button
		tglEnableRemote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setRemoteService(isChecked);
			}
		});

		// Add server to favorites button
		tglAddFavorites.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Add/remove server based on toggle button state
				if (isChecked) {
					// Toggling writes to the stored favorites at once, for the session current at
					// the time of the click.
					StoredFavorites.AddFavorite(ParentActivity, ParentActivity.CurrentSession);
				} else {
					StoredFavorites.RemoveFavorite(ParentActivity, ParentActivity.CurrentSession);
				}
			}
		});
		
		// Stop Session button
		btnStopSession.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ending the session closes the activity that hosts this fragment.
				ParentActivity.finish();
			}
		});
		
		// Enable remote service by default if configured and a session is there to control
		if (StoredSettings.IsRemoteDefault(ParentActivity) && ParentActivity.CurrentSession != null) {
			// This runs after the listener is attached, so checking the toggle starts the remote
			// service through setRemoteService. The session check keeps startRemoteService from
			// reading a null CurrentSession on this path.
			tglEnableRemote.setChecked(true);
		}
		
		return FragmentView;
	}
	
	/**
	 * Checked starts the service and unchecked stops it; the toggle's listener calls this on every
	 * change.
	 */
	public void setRemoteService(boolean enable) {
		if (enable) {
			startRemoteService();
		} else {
			stopRemoteService(ParentActivity);
		}
	}
	
	private void startRemoteService() {
		// Create remote service intent
		Intent remoteServiceIntent = new Intent(ParentActivity, RemoteService.class);
		// Set service parameters
		remoteServiceIntent.setAction("de.cyrinix.cdjandroid.START_REMOTE");
		// The service receives the server string, the stored user name and the stored device id as
		// extras under these keys.
		remoteServiceIntent.putExtra("SERVER_STRING", ParentActivity.CurrentSession.getServerString());
		remoteServiceIntent.putExtra("USERNAME", StoredProfile.GetName(ParentActivity));
		remoteServiceIntent.putExtra("DEVICE_ID", StoredProfile.GetCdjId(ParentActivity));
		// Start actual service
		ParentActivity.startService(remoteServiceIntent);
	}
	
	/**
	 * Static, so code with only an Activity at hand can stop the service; the intent names the
	 * service class, which is what stopService needs.
	 */
	public static void stopRemoteService(Activity context) {
		// Create remote service intent
		Intent remoteServiceIntent = new Intent(context, RemoteService.class);
		// Stop actual service
		context.stopService(remoteServiceIntent);
	}
}
