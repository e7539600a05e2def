/*
 * Lets the user search for videos, pick one into an ID field and send that ID to the parent
 * session activity. A search creates the YoutubeSearch on first use and runs it on a background
 * thread. The result list is then posted back to the UI thread, where a new adapter is built and
 * the loading state is cleared. SetYoutubeData may be called before the view exists; the ID is
 * then kept in a string field and applied once onCreateView runs. messagePostProcess clears the ID
 * field and needs the view to have been created first.
 */
package de.cyrinix.cdjandroid2.session;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import de.cyrinix.cdjandroid2.data.YoutubeVideo;
import de.cyrinix.cdjandroid2.http.YoutubeSearch;

import java.util.ArrayList;
import java.util.List;

/*
 * Fragment which implements Youtube-Search
 */
public class YoutubeFragment extends Fragment {

// Properties
	
	private View FragmentView;
	/**
	 * Set by casting getActivity() in onCreateView, so a host activity that is not a
	 * SessionActivity causes a ClassCastException there.
	 */
	private SessionActivity ParentActivity;
	
	private Button btnStartYoutube;
	private EditText txtYoutubeSearch;
	private Button btnYoutubeSearch;
	private ListView listYoutubeItems;
	private TextView txtNoVideosFound;
	private ProgressBar prgrYoutubeLoading;
	private EditText txtCurrentYoutubeId;
	private Button btnSend;
	
	/**
	 * Created on the first search and reused by every later search.
	 */
	private YoutubeSearch Youtube;
	
	/**
	 * Holds an ID passed to SetYoutubeData while no view exists; onCreateView copies it into the
	 * field and resets it.
	 */
	private String txtYoutubeId_Text = "";
	
// Constructors
	
	public YoutubeFragment() {

	}
	
// Public Methods
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate layout
		FragmentView = inflater.inflate(R.layout.fragment_youtube, container, false);

		// set properties
		ParentActivity = (SessionActivity) getActivity();
		
		btnStartYoutube = (Button) FragmentView.findViewById(R.id.btnStartYoutube);
		txtYoutubeSearch = (EditText) FragmentView.findViewById(R.id.txtYoutubeSearch);
		btnYoutubeSearch = (Button) FragmentView.findViewById(R.id.btnYoutubeSearch);
		listYoutubeItems = (ListView) FragmentView.findViewById(R.id.listYoutubeItems);
		txtNoVideosFound = (TextView) FragmentView.findViewById(R.id.txtNoVideosFound);
		prgrYoutubeLoading = (ProgressBar) FragmentView.findViewById(R.id.prgrYoutubeLoading);
		txtCurrentYoutubeId = (EditText) FragmentView.findViewById(R.id.txtCurrentYoutubeId);
		btnSend = (Button) FragmentView.findViewById(R.id.btnSend);
		
		// set listeners
		btnYoutubeSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchYoutube(txtYoutubeSearch.getText().toString());
			}
		});
		
		btnStartYoutube.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startYoutubeApp();
			}
		});
		
		// When the adapter is missing or empty, the list shows txtNoVideosFound in its place.
		listYoutubeItems.setEmptyView(txtNoVideosFound);
		listYoutubeItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				YoutubeVideo video = (YoutubeVideo) parent.getItemAtPosition(position);
				SetYoutubeData(video.getId());
			}
		});
		
		txtCurrentYoutubeId.setText(txtYoutubeId_Text);
		// Reset so a pending ID is applied once and not again when the view is recreated.
		txtYoutubeId_Text = "";
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendRequest();
			}
		});
		
		// return
		return FragmentView;
	}
	
// Private Methods
	
	private void startYoutubeApp() {
		try {
			// getLaunchIntentForPackage returns null when the package is not installed; addFlags
			// then throws a NullPointerException, which the catch turns into the toast.
			Intent youtubeIntent = ParentActivity.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
			youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(youtubeIntent);
		} catch(Exception e) {
			Toast.makeText(ParentActivity, "Youtube app not installed", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void searchYoutube(final String query) {
		// Switches to the spinner before the thread starts, so the old results and the empty text
		// are hidden during the request.
		setYoutubeLoading(true);
		if(Youtube == null) {
			Youtube = new YoutubeSearch();
		}
		Thread searchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread, and the result may be null.
				final List<YoutubeVideo> results = Youtube.Search(query);
				
				// Views may only be changed on the UI thread, so the results are handed back
				// through runOnUiThread.
				ParentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(results != null) {
							ShowSearchResults(results);
						}
						else {
							// A null result is treated as no results, so the empty view can show
							// and the loading state still ends.
							ShowSearchResults(new ArrayList<YoutubeVideo>());
						}
					}
				});
			}
		});
		searchThread.start();
	}
	
	private void setYoutubeLoading(boolean loading) {
		// For example, true hides the list and shows the progress bar, and false does the reverse.
		listYoutubeItems.setVisibility(loading ? View.GONE : View.VISIBLE);
		prgrYoutubeLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
		
		if(loading) {
			// The empty text is only forced hidden here; when loading ends, its visibility is left
			// to the list's empty-view handling.
			txtNoVideosFound.setVisibility(View.GONE);
		}
	}
	
	private void ShowSearchResults(List<YoutubeVideo> results) {
		// A new adapter is built for each search, so the new results replace the earlier ones
		// instead of being added to them.
		YoutubeVideoAdapter adapter = new YoutubeVideoAdapter(ParentActivity, results);
		listYoutubeItems.setAdapter(adapter);
		
		setYoutubeLoading(false);
	}
	
// Public Methods
	
	public void SetYoutubeData(String youtubeLink) {
		// The field is null until onCreateView has run; until then the ID is stored and applied
		// later.
		if(txtCurrentYoutubeId != null) {
			txtCurrentYoutubeId.setText(youtubeLink);
		}
		else {
			txtYoutubeId_Text = youtubeLink;
		}
	}
	
	private void sendRequest() {
		String youtubeId = txtCurrentYoutubeId.getText().toString();
		// Nothing is sent for an empty field; otherwise the raw field text is sent with the tag
		// "Youtube".
		if(!youtubeId.equals("")) {
			ParentActivity.sendMessage("Youtube", youtubeId);
		}
	}
	
	public void messagePostProcess() {
		// Assumes onCreateView has already run; before that the field is null.
		txtCurrentYoutubeId.setText("");
	}

}
