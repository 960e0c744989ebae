/*
 * Shows a video excerpt: its HTML text in a WebView, a cover image loaded with Glide, and a button
 * that opens VerVideoActivity with the excerpt's video URL. newInstance packs the three strings
 * into the arguments Bundle, onCreate reads them back into fields, and onCreateView builds the
 * views from those fields. Because onCreate reads getArguments() directly, the fragment must be
 * created through newInstance.
 */
package com.solrono.Fragments.Video;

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

public class FragmentoVideoFragment extends Fragment {
    Button btnFragmentoVideo;
    ImageView imagenVideoFragmento;
    WebView resumenWebview;

    /**
     * Set from getActivity in onCreate; both Glide and the play Intent need it.
     */
    Context activity;
    String fragmento;
    String urlFragmentoVideo;
    String urlImagenVideo;


    /**
     * The activity argument is not stored; the context is taken from getActivity in onCreate
     * instead.
     */
    public static FragmentoVideoFragment newInstance(Context activity, String fragmento, String urlFragmentoVideo, String urlImagenVideo) {
        FragmentoVideoFragment fragment = new FragmentoVideoFragment();

        // Los datos van en los argumentos, que el sistema conserva al recrear el fragmento
        Bundle args = new Bundle();
        args.putString("fragmento", fragmento);
        args.putString("urlFragmentoVideo", urlFragmentoVideo);
        args.putString("urlImagenVideo", urlImagenVideo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // These keys must match the ones written in newInstance; a missing key yields null.
        fragmento = getArguments().getString("fragmento");
        urlFragmentoVideo = getArguments().getString("urlFragmentoVideo");
        urlImagenVideo = getArguments().getString("urlImagenVideo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fragmento_video, container, false);

        btnFragmentoVideo = (Button) rootView.findViewById(R.id.verVideoFragmento);
        imagenVideoFragmento = (ImageView) rootView.findViewById(R.id.imagenVideoFragmento);
        resumenWebview = (WebView) rootView.findViewById(R.id.resumenWebview);

        Glide.with(activity).load(urlImagenVideo).into(imagenVideoFragmento);

        /** Activamos JavaScrip y las caches **/
        resumenWebview.getSettings().setJavaScriptEnabled(true);
        resumenWebview.getSettings().setAppCacheEnabled(true);
        /** Creamos el web chrome client **/
        resumenWebview.setWebChromeClient(new WebChromeClient());
        /** Entre otros pondremos el scrollbar horizontal como no visible **/
        resumenWebview.setHorizontalScrollBarEnabled(false);
        /** Cargamos el contenido html dentro del object **/
        resumenWebview.loadDataWithBaseURL("", fragmento, "text/html", "UTF-8", null);


        btnFragmentoVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VerVideoActivity.class);
                // urlVideo is the same extra key that CapituloVideoFragment uses when it starts
                // VerVideoActivity.
                intent.putExtra("urlVideo", urlFragmentoVideo);
                startActivity(intent);
            }
        });
        return rootView;
    }
}
