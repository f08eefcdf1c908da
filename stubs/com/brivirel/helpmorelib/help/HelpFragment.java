// Replacement for the maker's help-and-more library, which no registry serves: the help page.
package com.brivirel.helpmorelib.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.applock.R;

/**
 * Shows the help text of the app.
 */
public class HelpFragment extends Fragment {

    public HelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hml_fragment_help, container, false);
    }
}
