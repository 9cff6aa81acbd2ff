/*
 * Final tutorial page whose button records that the tutorial is done and then leaves the tutorial
 * activity. It goes to PIN creation unless the pinCreated flag reads true, and to the dashboard
 * otherwise. While this page is the visible one it hides the activity's footer view, and it shows
 * the footer again when another page becomes visible.
 */
package com.belvator.security.suite.fragments.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.CreatePinActivity;
import com.belvator.security.suite.activities.DashboardActivity;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.Logger;

import app.tutorial.BaseTutorialFragment;

public class Tutorial_End_Frag extends BaseTutorialFragment {
    private final Logger logger = Logger.withTag("(MSS)" + Tutorial_End_Frag.class.getSimpleName());

    public Tutorial_End_Frag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_end_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button finishButton = view.findViewById(R.id.tutorial_finish_ready_btn);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.log("tutorial completed");
                // The completion flag is written before any navigation, so it is already stored
                // even if starting the next activity fails.
                ApplicationSettings.getInstance().putBoolean(getContext(), "tutorialCompleted", true);

                Intent intent;
                if (!ApplicationSettings.getInstance().getBoolean(getActivity(), "pinCreated")) {
                    intent = new Intent(getActivity(), CreatePinActivity.class);
                } else {
                    intent = new Intent(getActivity(), DashboardActivity.class);
                    // REORDER_TO_FRONT brings an existing DashboardActivity instance in the task
                    // to the front instead of stacking a new one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                Tutorial_End_Frag.this.startActivity(intent);
                if (getActivity() != null) {
                    // Finishing the host removes the tutorial from the back stack, so Back from
                    // the next screen does not return here. The null check covers a fragment that
                    // is already detached.
                    getActivity().finish();
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The visibility hint can arrive before the fragment is attached, when getActivity() is
        // null; in that case the footer is left unchanged.
        if (getActivity() != null) {
            if (visible) {
                getActivity().findViewById(R.id.footer).setVisibility(View.GONE);
            } else {
                getActivity().findViewById(R.id.footer).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
