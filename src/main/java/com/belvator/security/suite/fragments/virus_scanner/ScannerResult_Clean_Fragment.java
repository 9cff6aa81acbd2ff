/*
 * Shows a scan result screen whose single button returns to DashboardActivity. onCreate copies two
 * optional string arguments. onViewCreated wires the button once the inflated view is available.
 * The listener reference is held only from onAttach to onDetach.
 */
package com.belvator.security.suite.fragments.virus_scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.DashboardActivity;

/**
 * Result screen with a button back to the dashboard. The host must implement OnFragmentInteractionListener,
 * or attaching throws.
 */
public class ScannerResult_Clean_Fragment extends Fragment {
    /**
     * Read from the "param1" argument. It stays null when there is no arguments bundle or the key
     * is absent; the same applies to "param2" below.
     */
    private String firstArgument;
    private String secondArgument;
    private OnFragmentInteractionListener listener;

    private void setupDashboardButton() {

        // When getView() is null, the button gets no click handler.
        if (getView() == null) {
            return;
        }

        final Button btnGoToDashboard = getView().findViewById(R.id.btn_go_to_dashboard);

        btnGoToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DashboardActivity.class);
                // With CLEAR_TOP, if a DashboardActivity is already in the task, the activities
                // above it are finished instead of another dashboard being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view from onCreateView is already returned by getView() here, so the null check in
        // setupDashboardButton passes.
        setupDashboardButton();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager attaches the view itself, so attachToRoot is false.
        return inflater.inflate(R.layout.fragment_scanner_result_clean, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment leaves its activity.
        listener = null;
    }

    /**
     * Has no methods; it serves only as the type that onAttach requires the host to implement.
     */
    public interface OnFragmentInteractionListener {
    }
}
