/*
 * Shows the about screen by inflating its layout and filling two labels with HTML anchor text. The
 * first label credits the icon sources, and the second names the Paho MQTT, YouTube Data API and
 * PebbleKit Android libraries; both are made tappable.
 */
package de.cyrinix.cdjandroid2.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.cyrinix.cdjandroid2.HomeActivity;
import de.cyrinix.cdjandroid2.R;

public class AboutFragment extends Fragment {
    private TextView lblIconLinks;
    private TextView lblLibraryLinks;
    private HomeActivity ParentActivity;
    private View FragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        FragmentView = inflater.inflate(R.layout.fragment_about, container, false);

        // The cast assumes the hosting activity is a HomeActivity; any other host throws
        // ClassCastException here.
        ParentActivity = (HomeActivity)getActivity();

        //Display icon link in label
        lblIconLinks = (TextView) FragmentView.findViewById(R.id.lblIconLinks);
        lblIconLinks.setText(Html.fromHtml("<a href=http://www.designcontest.com>designcontest</a> and <a href=http://www.icons8.com>Icons8</a>"));
        // Html.fromHtml only turns the anchors into link spans; without LinkMovementMethod the
        // label would draw the links but taps would not open them.
        lblIconLinks.setMovementMethod(LinkMovementMethod.getInstance());

        //Display library links in label
        lblLibraryLinks = (TextView) FragmentView.findViewById(R.id.lblLibraryLinks);
        lblLibraryLinks.setText(Html.fromHtml("<a href=https://www.eclipse.org/paho/clients/java/>Paho MQTT</a>, <a href=https://developers.google.com/youtube/v3/>YouTube Data API</a> and <a href=https://github.com/pebble/pebble-android-sdk/>PebbleKit Android</a>"));
        // The second label needs its own movement method, because it is set per TextView, not
        // shared between labels.
        lblLibraryLinks.setMovementMethod(LinkMovementMethod.getInstance());

        return FragmentView;
    }

}
