// Replacement for the maker's help-and-more library, which no registry serves: the more page.
package com.brivirel.helpmorelib.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.applock.R;

/**
 * Offers to rate the app in the store and to share it.
 */
public class MoreFragment extends Fragment {

    public MoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.hml_fragment_more, container, false);
        root.findViewById(R.id.hml_btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });
        root.findViewById(R.id.hml_btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        return root;
    }

    /**
     * Opens the app's store page, in the store app or the browser.
     */
    private void rateApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl())));
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hml_share_text, storeUrl()));
        startActivity(Intent.createChooser(intent, getString(R.string.hml_more_share)));
    }

    private String storeUrl() {
        return "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
    }
}
