/*
 * Dials the address typed in the field and marks the dialer tab each time it resumes.
 */
package org.linphone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Calls the typed SIP address.
 */
public class DialerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialer, container, false);
        final EditText address = view.findViewById(R.id.dialer_address);
        view.findViewById(R.id.dialer_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text goes to LinphoneManager, which passes it unchanged to the core's
                // invite.
                LinphoneManager.getInstance().newOutgoingCall(address.getText().toString());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This can run while no main screen exists, so the tab is marked only when one does.
        if (LinphoneActivity.isInstanciated()) {
            LinphoneActivity.instance().selectMenu(FragmentsAvailable.DIALER);
        }
    }
}
