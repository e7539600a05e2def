/*
 * Shows the home screen's two connect buttons and passes each tap to the hosting HomeActivity. One
 * button starts a QR scan, and the other opens a dialog for typing a session string.
 */
package de.cyrinix.cdjandroid2.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import de.cyrinix.cdjandroid2.HomeActivity;
import de.cyrinix.cdjandroid2.R;

public class HomeFragment extends Fragment {
    private HomeActivity ParentActivity;
    private View FragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentView = inflater.inflate(R.layout.fragment_home, container, false);

        // The cast assumes the host is a HomeActivity; both click listeners below call methods on
        // it when tapped.
        ParentActivity = (HomeActivity)getActivity();

        ImageButton btnQrConnect = (ImageButton)FragmentView.findViewById(R.id.btnQrConnect);
        ImageButton btnEnterConnect = (ImageButton)FragmentView.findViewById(R.id.btnEnterConnect);

        // The listeners read ParentActivity only at tap time, after this method has already set
        // it.
        btnQrConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentActivity.startQRScanIntent();
            }
        });

        btnEnterConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentActivity.startSessionStringDialog();
            }
        });

        return FragmentView;
    }
}
