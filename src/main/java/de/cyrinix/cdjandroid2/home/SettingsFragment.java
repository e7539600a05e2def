/*
 * Settings screen whose controls mirror the three stored settings and write them back only when
 * the save button is pressed. onCreateView inflates the layout, looks up the controls, attaches
 * the save listener and then loads the stored values. Changes made without saving are therefore
 * lost when the view is built again. The host activity serves as the Context for both reading and
 * writing.
 */
package de.cyrinix.cdjandroid2.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import de.cyrinix.cdjandroid2.HomeActivity;
import de.cyrinix.cdjandroid2.R;
import de.cyrinix.cdjandroid2.helper.StoredSettings;

public class SettingsFragment extends Fragment {
    private HomeActivity ParentActivity;
    private View FragmentView;

    private RadioGroup grpSendMethod;
    private CheckBox chkRemoteDefault;
    private CheckBox chkAutoreloadDefault;
    private Button btnSaveSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        FragmentView = inflater.inflate(R.layout.fragment_settings, container, false);

        // The cast requires the fragment to be hosted by HomeActivity.
        ParentActivity = (HomeActivity)getActivity();

        //Find controls
        grpSendMethod = (RadioGroup) FragmentView.findViewById(R.id.grpSendMethod);
        chkRemoteDefault = (CheckBox) FragmentView.findViewById(R.id.chkRemoteDefault);
        chkAutoreloadDefault = (CheckBox) FragmentView.findViewById(R.id.chkAutoreloadDefault);
        btnSaveSettings = (Button) FragmentView.findViewById(R.id.btnSaveSettings);

        //Add triggers
        btnSaveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any checked id other than the MQTT button, including -1 when nothing is checked,
                // saves HTTP.
                boolean mqtt = grpSendMethod.getCheckedRadioButtonId() == R.id.rbSendMqtt;
                // Each setter applies its own edit; e.g. MQTT with both boxes ticked stores
                // SEND_METHOD=MQTT, REMOTE_DEFAULT=true and AUTORELOAD_DEFAULT=true.
                StoredSettings.SetPreferredSendMethod(ParentActivity, mqtt ? "MQTT" : "HTTP");
                StoredSettings.SetRemoteDefault(ParentActivity, chkRemoteDefault.isChecked());
                StoredSettings.SetAutoreloadDefault(ParentActivity, chkAutoreloadDefault.isChecked());

                Toast.makeText(ParentActivity, "Settings saved!", Toast.LENGTH_SHORT).show();
            }
        });

        //Init controls
        boolean mqtt = StoredSettings.GetPreferredSendMethod(ParentActivity).equals("MQTT");
        // Only the exact string MQTT selects the MQTT button; the HTTP default, or any other
        // stored value, selects HTTP.
        grpSendMethod.check(mqtt ? R.id.rbSendMqtt : R.id.rbSendHttp);
        chkRemoteDefault.setChecked(StoredSettings.IsRemoteDefault(ParentActivity));
        chkAutoreloadDefault.setChecked(StoredSettings.IsAutoreloadDefault(ParentActivity));

        return FragmentView;
    }

}
