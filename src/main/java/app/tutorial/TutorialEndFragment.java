/*
 * Final tutorial page that marks the tutorial finished and leaves it. While this page is the
 * visible one, setUserVisibleHint hides the host activity's footer, and it shows the footer again
 * when the page stops being visible. The ready button stores tutorialCompleted as true, starts PIN
 * creation or the dashboard, and then finishes the host activity so the tutorial is left behind.
 */
package app.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvator.security.suite.dbmodel.ApplicationSettings;

import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.CreatePinActivity;
import com.belvator.security.suite.activities.DashboardActivity;

import com.belvator.security.suite.utils.Logger;

public class TutorialEndFragment extends BaseTutorialFragment {

    private final Logger logger = Logger.withTag("(MSS)" + TutorialEndFragment.class.getSimpleName());

    @Override
    public void setUserVisibleHint(boolean isTutorialVisible) {
        super.setUserVisibleHint(isTutorialVisible);

        // Without a host activity there is no footer to change, so only the hint is recorded by
        // super.
        if(getActivity() == null) {
            return;
        }

        if (isTutorialVisible) {
            // The footer belongs to the host activity's layout, not to this page, so it is looked
            // up through getActivity.
            getActivity().findViewById(R.id.footer).setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.footer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    public TutorialEndFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        Button btn_ready = view.findViewById(R.id.tutorial_finish_ready_btn);

        btn_ready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.log("tutorial completed");


                ApplicationSettings.getInstance().putBoolean(getContext(), "tutorialCompleted", true);


                Intent intent;
                // The stored pinCreated flag picks the next screen; REORDER_TO_FRONT brings an
                // already running DashboardActivity forward instead of starting another one on
                // top.
                if(!ApplicationSettings.getInstance().getBoolean(getActivity(), "pinCreated")) {
                    intent = new Intent(getActivity(), CreatePinActivity.class);
                } else {
                    intent = new Intent(getActivity(), DashboardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }

                startActivity(intent);

                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_end_frag, container, false);
    }
}
