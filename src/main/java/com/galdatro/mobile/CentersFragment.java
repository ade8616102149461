/*
 * Lets the user pick a center from a list. The centers and the current selection arrive as
 * arguments, rows are drawn by CentersListAdapter, and the hosting activity, which must implement
 * CentersFragmentDelegate, is told about a pick or a dismissal. Dismissal comes from the cancel
 * button or from the back key, which the fragment catches itself while it is resumed.
 */
package com.galdatro.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galdatro.common.models.CenterInfo;

public class CentersFragment extends Fragment {

    public interface CentersFragmentDelegate {
        public void onCenterSelected(CenterInfo center);
        public void onCenterDismissPressed();
    }
    
    private CentersFragmentDelegate delegate;

    private CenterInfo[] centers;
    private String selectedCenterID;
    
    public static CentersFragment newInstance(CenterInfo[] centers, String selectedCenterID) {
        CentersFragment f = new CentersFragment();

        Bundle args = new Bundle(2);
        args.putSerializable("centers", centers);
        args.putString("selectedCenterID", selectedCenterID);
        f.setArguments(args);

        return f;
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	Bundle args = getArguments(); // We assume that activity is a CentersFragmentDelegate (the cast below throws an exception if this is not the case.)
    	this.centers = (CenterInfo[]) args.getSerializable("centers"); // CenterInfo is Serializable.
    	this.selectedCenterID = args.getString("selectedCenterID");
        this.delegate = (CentersFragmentDelegate)activity;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The root view is made focusable in touch mode and given focus so that it, and its key
    	// listener, receive hardware key events.
    	this.getView().setFocusableInTouchMode(true);
		this.getView().requestFocus();
		// Back triggers dismissal only on ACTION_UP, so one press, which also sends an
		// ACTION_DOWN, calls the delegate once.
		this.getView().setOnKeyListener((v, keyCode, event) -> {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					delegate.onCenterDismissPressed();
				}
			}
			// If it is consumed, the event is not passed to the parent.
			// Return true to indicate that the listener has handled the event.
			return true;
		});
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    						Bundle savedInstanceState) {

    	TrackerHelper.trackScreen(getActivity(), "Select Center");

    	View view = inflater.inflate(R.layout.fragment_centers, container, false);

   		Button cancelButton = view.findViewById(R.id.cancel_button);
   		cancelButton.setOnClickListener(v -> delegate.onCenterDismissPressed());

        CentersListAdapter adapter = new CentersListAdapter(getActivity(), centers, selectedCenterID);
        ListView centersList = view.findViewById(R.id.centers_list);
        centersList.setAdapter(adapter);
        // The list has no header, so position maps straight to centers[position], and the chosen
        // CenterInfo is handed to the delegate unchanged.
        centersList.setOnItemClickListener((parent, itemView, position, id) -> delegate.onCenterSelected(centers[position]));

    	return view;
    }
}
