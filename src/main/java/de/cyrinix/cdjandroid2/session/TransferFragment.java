package de.cyrinix.cdjandroid2.session;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.cyrinix.cdjandroid2.R;
import de.cyrinix.cdjandroid2.SessionActivity;
import de.cyrinix.cdjandroid2.TransferService;

import java.util.UUID;

/**
 * Picks an audio file, announces it under a random token and then starts the upload service.
 */
public class TransferFragment extends Fragment {

		
	private View FragmentView;
	
	private SessionActivity ParentActivity;
	
	/**
	 * Holds a display name that arrived before the view was created.
	 */
	private String txtTransferFile_Text = "";
    private EditText txtCurrentTransferFile;
    private Button btnChooseSong;
    private Button btnBrowseFiles;
    private Button btnSend;
    
    private Uri CurrentData;
    private String CurrentDataExtension;
    private String CurrentIdentifier;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		FragmentView = inflater.inflate(R.layout.fragment_transfer, container, false);
		
		ParentActivity = (SessionActivity) getActivity();
		
		// Get references to elements
		btnChooseSong = (Button) FragmentView.findViewById(R.id.btnChooseSong);
		btnBrowseFiles = (Button) FragmentView.findViewById(R.id.btnBrowseFiles);
		txtCurrentTransferFile = (EditText) FragmentView.findViewById(R.id.txtCurrentTransferFile);
		// Apply the buffered name once, then clear it so it is not shown again.
		txtCurrentTransferFile.setText(txtTransferFile_Text);
		txtTransferFile_Text = "";
		btnSend = (Button) FragmentView.findViewById(R.id.btnSend);
    	
		// Initialize song-picking button
		btnChooseSong.setOnClickListener(new View.OnClickListener() {
			// The result goes to the activity's onActivityResult with request code 0.
			@Override
			public void onClick(View v) {
				// Ask user to choose an application to pick a song
				Intent chooseSongIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				// Open intent-picker
				ParentActivity.startActivityForResult(chooseSongIntent, 0);
			}
		});
		
		// Initialize file-browsing button
		btnBrowseFiles.setOnClickListener(new View.OnClickListener() {
			// The result goes to the activity's onActivityResult with request code 1.
			@Override
			public void onClick(View v) {
				// Ask user to choose an application to pick a file
				Intent browseFilesIntent = new Intent(Intent.ACTION_GET_CONTENT);
				browseFilesIntent.addCategory(Intent.CATEGORY_OPENABLE);
				browseFilesIntent.setType("*/*");
				// Open intent-picker
				ParentActivity.startActivityForResult(browseFilesIntent, 1);
			}
		});
		
		// Initialize network button
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest();
			}
		});
		
		return FragmentView;
    }
    
    public void SetTransferData(Uri data, String displayName) {
    	// Store transfer data
    	CurrentData = data;
    	// Show display name, or store it until the view exists
    	if (txtCurrentTransferFile != null) {
    		txtCurrentTransferFile.setText(displayName);
    	} else {
    		txtTransferFile_Text = displayName;
    	}
    }
    
    /**
     * The token is the first 8 characters of a random UUID, i.e. its first hex group; it is sent
     * now and passed to the upload service later.
     */
    private void sendRequest() {
    	// Both a shown name and a URI are needed; either one alone sends nothing.
    	if (!txtCurrentTransferFile.getText().toString().equals("") && CurrentData != null) {
			// Assume extension is mp3 for now
			CurrentDataExtension = "mp3";
			// Generate some ID
			CurrentIdentifier = UUID.randomUUID().toString().substring(0, 8);
			// Send message to queue up file
			ParentActivity.sendMessage("Transfer", CurrentIdentifier);
    	}
    }
    
	/**
	 * Needs the URI and token set by a prior send; without a picked file CurrentData is null here.
	 */
	public void messagePostProcess() {
		// Start service to allow file uploads
		Intent transferIntent = new Intent(ParentActivity, TransferService.class);
		// Set service parameters
		transferIntent.putExtra("ADDRESS", ParentActivity.CurrentSession.getHttpAddress());
		transferIntent.putExtra("DATA_URI", CurrentData.toString());
		transferIntent.putExtra("TOKEN", CurrentIdentifier);
		transferIntent.putExtra("EXTENSION", CurrentDataExtension);
		// Start actual service
		ParentActivity.startService(transferIntent);
		// Reset state for next transfer
		CurrentData = null;
		CurrentDataExtension = null;
		CurrentIdentifier = null;
		txtCurrentTransferFile.setText("");
	}
}
