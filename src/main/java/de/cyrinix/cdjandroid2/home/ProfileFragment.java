/*
 * Edits the user's profile. It loads the stored name into a text field, saves it back through
 * StoredProfile when the save button is pressed, and shows the stored device ID in a dialog.
 * Controls are looked up and their listeners attached before the field is filled with the stored
 * name.
 */
package de.cyrinix.cdjandroid2.home;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.cyrinix.cdjandroid2.HomeActivity;
import de.cyrinix.cdjandroid2.R;
import de.cyrinix.cdjandroid2.helper.StoredProfile;

public class ProfileFragment extends Fragment {
    private HomeActivity ParentActivity;
    private View FragmentView;

    private EditText txtProfileName;
    private Button btnShowDeviceId;
    private Button btnSaveProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        FragmentView = inflater.inflate(R.layout.fragment_profile, container, false);

        ParentActivity = (HomeActivity)getActivity();

        //Find controls
        txtProfileName = (EditText) FragmentView.findViewById(R.id.txtProfileName);
        btnShowDeviceId = (Button) FragmentView.findViewById(R.id.btnShowDeviceId);
        btnSaveProfile = (Button) FragmentView.findViewById(R.id.btnSaveProfile);

        //Add triggers
        btnShowDeviceId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID is read from StoredProfile each time the button is pressed, not once when
                // the view is built.
                AlertDialog.Builder builder = new AlertDialog.Builder(ParentActivity);
                builder.setTitle("Your Device ID:");
                builder.setMessage(StoredProfile.GetCdjId(ParentActivity));
                builder.setPositiveButton("OK", null);
                builder.create().show();
            }
        });

        btnSaveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String profileName = txtProfileName.getText().toString();

                // An empty field is not stored as an empty name; "unknown" is saved instead, so
                // the next load shows that word in the field.
                if(!profileName.isEmpty()) {
                    StoredProfile.SetName(ParentActivity, profileName);
                }
                else {
                    StoredProfile.SetName(ParentActivity, "unknown");
                }

                // The confirmation appears after either branch, since both of them save a name.
                Toast.makeText(ParentActivity, "Settings saved!", Toast.LENGTH_SHORT).show();
            }
        });

        //Init controls
        String profileName = StoredProfile.GetName(ParentActivity);
        txtProfileName.setText(profileName);
        // Moves the cursor after the last character, so a stored name of five characters puts it
        // at index 5.
        txtProfileName.setSelection(profileName.length());

        return FragmentView;
    }

}
