/*
 * Binds each YoutubeVideo in a list to a row that shows its thumbnail, title and channel. It
 * reuses a recycled row when the ListView supplies one and inflates a new row otherwise.
 * YoutubeFragment builds one of these for each set of search results.
 */
package de.cyrinix.cdjandroid2.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.cyrinix.cdjandroid2.R;
import de.cyrinix.cdjandroid2.data.YoutubeVideo;

import java.util.List;

/*
 * Adapter to display Youtube video data
 */
public class YoutubeVideoAdapter extends ArrayAdapter<YoutubeVideo> {

// Constructors
	
	public YoutubeVideoAdapter(Context context, List<YoutubeVideo> items) {
		super(context, R.layout.listitem_youtubevideo, items);
	}
	
// Public Methods
	
	@Override  
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView =  convertView;
        if (itemView == null) {  
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with a null parent means the layout params of the row root are not
            // applied.
            itemView = inflater.inflate(R.layout.listitem_youtubevideo, null);  
        }

        YoutubeVideo video = getItem(position);
        // A null item leaves the row unchanged, so a recycled row keeps showing the content it had
        // before.
        if (video!= null) {
            // set thumbnail
        	ImageView imgThumbnail = (ImageView) itemView.findViewById(R.id.imgThumbnail);
        	imgThumbnail.setImageDrawable(video.getThumbnail());
            // set title
            TextView lblVideoTitle = (TextView) itemView.findViewById(R.id.lblVideoTitle);
            lblVideoTitle.setText(video.getTitle());
            // set channel
            TextView lblVideoChannel = (TextView) itemView.findViewById(R.id.lblVideoChannel);
            lblVideoChannel.setText(video.getChannel());
    	}
        
        return itemView;
    }
}
