/*
 * Inflates the final welcome screen and wires its button so that a click starts MainActivity.
 */
package fragments.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaldatix.ksudrawer.MainActivity;

import mt.org.ksu.ksu.R;

public class WelcomeServicesFragment extends Fragment{
    private Button doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false leaves attaching to the fragment manager, while the container still
        // supplies the layout parameters.
        View view = inflater.inflate(R.layout.fragment_welcome_services, container, false);
        // The lookup runs on the newly inflated view because it is not yet attached to the
        // activity.
        doneButton = (Button)view.findViewById(R.id.welcome_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startAppIntent = new Intent(getActivity(), MainActivity.class);
                // If a MainActivity is already in the task, clear-top finishes every activity
                // above it.
                startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startAppIntent);
            }
        });
        return view;
    }
}
