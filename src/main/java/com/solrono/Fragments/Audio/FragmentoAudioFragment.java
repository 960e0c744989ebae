/*
 * Shows a free excerpt of an audio work: its HTML text in a WebView, a preview image loaded with
 * Glide, and a button that opens VerVideoActivity with the excerpt's video URL. newInstance stores
 * the three strings in the arguments, onCreate copies them into fields, and onCreateView, which
 * runs after onCreate, binds them to the views.
 */
package com.solrono.Fragments.Audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrono.Activities.VerVideoActivity;
import com.solrono.R;

public class FragmentoAudioFragment extends Fragment {

    Context activity;
    String fragmento;
    String urlFragmento;
    String urlImagen;
    WebView resumenWebview;
    Button btnFragmentoVideo;
    ImageView imagenVideoFragmento;

    public FragmentoAudioFragment() {

    }

    /**
     * The values go into the fragment's arguments, which the system keeps when it recreates the
     * fragment. The host activity is taken in onCreate.
     */
    public static FragmentoAudioFragment newInstance(Context activity, String textoFragmento, String urlVideoFragmento, String imagenUrl) {
        FragmentoAudioFragment fragmentoFragment = new FragmentoAudioFragment();
        Bundle args = new Bundle();
        args.putString("fragmento", textoFragmento);
        args.putString("urlFragmento", urlVideoFragmento);
        args.putString("urlImagen", imagenUrl);
        fragmentoFragment.setArguments(args);
        return fragmentoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Relies on the Bundle set in newInstance. A fragment built through the bare constructor
        // without arguments has no Bundle here.
        fragmento = getArguments().getString("fragmento");
        urlFragmento = getArguments().getString("urlFragmento");
        urlImagen = getArguments().getString("urlImagen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fragmento_audio, container, false);

        imagenVideoFragmento = (ImageView) view.findViewById(R.id.imagenVideoFragmento);
        btnFragmentoVideo = (Button) view.findViewById(R.id.verVideoFragmento);
        resumenWebview = (WebView) view.findViewById(R.id.resumenWebview);

        // Rellenando la imagen del video
        Glide.with(activity).load(urlImagen).into(imagenVideoFragmento);

        // Pasamos el texto al webview
        resumenWebview.getSettings().setJavaScriptEnabled(true);
        resumenWebview.getSettings().setAppCacheEnabled(true);
        resumenWebview.setWebChromeClient(new WebChromeClient());
        resumenWebview.setHorizontalScrollBarEnabled(false);
        // The excerpt is rendered as HTML with JavaScript enabled, so any markup it holds is laid
        // out, not shown as plain text.
        resumenWebview.loadDataWithBaseURL("", fragmento, "text/html", "UTF-8", null);

        // Cuando se hace click en el boton de ver video
        btnFragmentoVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, VerVideoActivity.class);
                // Uses the same urlVideo extra key as the chapter fragments, and the URL comes
                // from the arguments rather than from a shared static field.
                i.putExtra("urlVideo", urlFragmento);
                startActivity(i);
            }
        });

        return view;
    }
}
