/*
 * Shows a free text excerpt as HTML in a WebView. newInstance stores the text in the arguments,
 * and onCreate reads it back before onCreateView loads it.
 */
package com.solrono.Fragments.Texto;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solrono.R;

public class FragmentoTextoFragment extends Fragment {

    Context activity;
    String fragmento;
    WebView resumenWebview;

    public FragmentoTextoFragment() {

    }

    /**
     * The text goes into the fragment's arguments, which the system keeps when it recreates the
     * fragment. The host activity is taken in onCreate.
     */
    public static FragmentoTextoFragment newInstance(Context activity, String textoFragmento) {
        FragmentoTextoFragment fragmentoFragment = new FragmentoTextoFragment();
        Bundle args = new Bundle();
        args.putString("fragmento", textoFragmento);
        fragmentoFragment.setArguments(args);
        return fragmentoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The argument Bundle comes from newInstance. A fragment created without it has nothing to
        // read here.
        fragmento = getArguments().getString("fragmento");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fragmento_texto, container, false);

        resumenWebview = (WebView) view.findViewById(R.id.resumenWebview);

        // Pasamos el texto al webview
        resumenWebview.getSettings().setJavaScriptEnabled(true);
        resumenWebview.getSettings().setAppCacheEnabled(true);
        resumenWebview.setWebChromeClient(new WebChromeClient());
        resumenWebview.setHorizontalScrollBarEnabled(false);
        // The excerpt is loaded as HTML with JavaScript on, so its markup is rendered rather than
        // shown as plain text.
        resumenWebview.loadDataWithBaseURL("", fragmento, "text/html", "UTF-8", null);

        return view;
    }
}
