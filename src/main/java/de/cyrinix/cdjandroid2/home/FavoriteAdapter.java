/*
 * Adapts ServerInfo favorites to list rows, and each row shows only the server name. Both
 * constructors give ArrayAdapter the same row layout, one from a List and one from an array.
 */
package de.cyrinix.cdjandroid2.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.cyrinix.cdjandroid2.R;
import de.cyrinix.cdjandroid2.helper.ServerInfo;

import java.util.List;

public class FavoriteAdapter extends ArrayAdapter<ServerInfo>{

    public FavoriteAdapter(Context ctx, List<ServerInfo> favs) {
        super(ctx, R.layout.listitem_favorite, favs);
    }

    public FavoriteAdapter(Context ctx, ServerInfo[] favs) {
        super(ctx, R.layout.listitem_favorite, favs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A recycled row passed in by the list is reused; a new row is inflated only when none is
        // given, and its name label is then rewritten for the current item.
        if(rowView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.listitem_favorite, null);
        }
        // getItem reads from the list or array handed to the constructor, so position matches the
        // caller's own collection.
        ServerInfo favorite = getItem(position);

        if(favorite != null) {
            TextView lblFavServerName = (TextView) rowView.findViewById(R.id.lblFavServername);
            lblFavServerName.setText(favorite.getServerName());
        }

        return rowView;
    }

}
