package app.scanner.ui;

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
 * Result screen with a button back to the dashboard. The host must implement ScanResultListener,
 * or attaching throws.
 */
public class ScanResultFragment extends Fragment {
    private String firstArgument;
    private String secondArgument;
    private ScanResultListener listener;

    private void setupDashboardButton() {

        // When W() is null, the button gets no click handler.
        if (W() == null) {
            return;
        }

        final Button btnGoToDashboard = W().findViewById(R.id.btn_go_to_dashboard);

        btnGoToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(l(), DashboardActivity.class);
                // CLEAR_TOP finishes any activities above an existing DashboardActivity in the
                // task instead of stacking another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupDashboardButton();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScanResultListener) {
            listener = (ScanResultListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void o0(Bundle savedInstanceState) {
        super.o0(savedInstanceState);
        // Without arguments, both fields stay null. A missing key also yields null.
        if (p() != null) {
            firstArgument = p().getString("param1");
            secondArgument = p().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scanner_result_clean, container, false);
    }

    @Override
    public void w0() {
        super.w0();
        listener = null;
    }

    /**
     * Empty interface; only its presence on the host is checked.
     */
    public interface ScanResultListener {
    }
}
