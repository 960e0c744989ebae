package com.solrono.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solrono.Activities.DatosEscaladaActivity;
import com.solrono.R;

/**
 * Pestaña de información de una escalada: su descripción HTML en un WebView.
 */
public class FragmentInfoEscalada extends Fragment {

    // Estáticos y fijados en newInstance, como en FragmentEjemplosEscalada
    public static DatosEscaladaActivity activity;
    public static String informacion;
    WebView resumenWebview;

    //Crea el fragment
    public static FragmentInfoEscalada newInstance(DatosEscaladaActivity activity, String informacion) {
        FragmentInfoEscalada fragment = new FragmentInfoEscalada();
        FragmentInfoEscalada.activity = activity;
        FragmentInfoEscalada.informacion = informacion;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_escalada, container, false);

        // Pasamos la descripción al webview
        resumenWebview = (WebView) view.findViewById(R.id.resumenWebview);
        resumenWebview.loadDataWithBaseURL("", informacion, "text/html", "UTF-8", null);

        return view;
    }
}
