/*
 * Lists the saved server favorites and lets the user connect to one, view its details or delete
 * it. updateList loads the Favorites array from StoredFavorites and builds a FavoriteAdapter from
 * that same array, so the tap handler and the context menu index straight into it by row position.
 * The list is rebuilt when the view is created, on each resume and after a delete. Every connect
 * path calls the hosting HomeActivity's startSessionActivity with the favorite's server string.
 */
package de.cyrinix.cdjandroid2.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.cyrinix.cdjandroid2.HomeActivity;
import de.cyrinix.cdjandroid2.R;
import de.cyrinix.cdjandroid2.helper.ServerInfo;
import de.cyrinix.cdjandroid2.helper.StoredFavorites;

public class FavoritesFragment extends ListFragment {
    /**
     * Snapshot of the stored favorites behind the current adapter; it is replaced together with
     * the adapter in updateList, so list positions index it directly.
     */
    private ServerInfo[] Favorites;
    private HomeActivity ParentActivity;
    private View FragmentView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registered here rather than in onCreateView because getListView needs the fragment's
        // view to exist; long-pressing a row then triggers onCreateContextMenu.
        registerForContextMenu(getListView());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        FragmentView = inflater.inflate(R.layout.fragment_favorites, container, false);

        ParentActivity = (HomeActivity)getActivity();

        updateList();

        return FragmentView;
    }

    @Override
    public void onResume(){
        // Reloading on every resume keeps the list in step with what StoredFavorites holds each
        // time the fragment returns to the foreground.
        updateList();
        super.onResume();
    }

    private void updateList(){
        // The array and a new adapter are rebuilt from storage together, and the adapter gets this
        // same array, so their positions line up.
        Favorites = StoredFavorites.GetFavorites(getActivity());
        FavoriteAdapter adapter = new FavoriteAdapter(ParentActivity, Favorites);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position is the tapped row's index, which matches the Favorites array because the
        // adapter was built from it.
        ParentActivity.startSessionActivity(Favorites[position].getServerString());
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = ParentActivity.getMenuInflater();
        inflater.inflate(R.menu.menu_fav_options, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The menu info carries the long-pressed row's position, which picks the favorite every
        // action below works on; it is final so the dialog's Connect listener can capture it.
        final ServerInfo favorite = this.Favorites[info.position];

        switch (item.getItemId()){
            case R.id.menu_fav_connect:
                ParentActivity.startSessionActivity(favorite.getServerString());
                return true;
            case R.id.menu_fav_details:
                //Create dialog with favorite details
                AlertDialog.Builder builder = new AlertDialog.Builder(ParentActivity);
                View dialogView = ParentActivity.getLayoutInflater().inflate(R.layout.dialog_fav_details, null);
                ((TextView)dialogView.findViewById(R.id.lblFavServername)).setText(favorite.getServerName());
                ((TextView)dialogView.findViewById(R.id.lblFavIpAdress)).setText(favorite.getServerHost() + ":" + Integer.toString(favorite.getHttpPort()));
                ((CheckBox)dialogView.findViewById(R.id.chkLocalEnabled)).setChecked(favorite.isLocalEnabled());
                ((CheckBox)dialogView.findViewById(R.id.chkTransferEnabled)).setChecked(favorite.isTransferEnabled());
                ((CheckBox)dialogView.findViewById(R.id.chkYoutubeEnabled)).setChecked(favorite.isYoutubeEnabled());
                builder.setView(dialogView);
                builder.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ParentActivity.startSessionActivity(favorite.getServerString());
                    }
                });
                builder.setNegativeButton("Back", null);
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            case R.id.menu_fav_delete:
                StoredFavorites.RemoveFavorite(ParentActivity, favorite);
                // Reloading after the removal rebuilds both array and adapter, so later positions
                // still point at the right favorites.
                updateList();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

}
