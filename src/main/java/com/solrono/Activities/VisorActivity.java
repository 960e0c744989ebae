package com.solrono.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.astuetz.PagerSlidingTabStrip;
import com.solrono.Comun.Tarjeta;
import com.solrono.R;

/**
 * Base de los visores de audio, texto y vídeo: una pestaña con el fragmento gratuito, otra con el
 * capítulo de pago y el botón de compra abajo.
 */
public abstract class VisorActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    public int gratis;
    public String productId;
    public Button rfaBtn;
    BillingProcessor bp;
    ViewPager pager;
    String resumen, urlImagen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visor);

        Intent intent = getIntent();
        urlImagen = intent.getStringExtra("urlImagen");
        productId = intent.getStringExtra("productId");
        gratis = intent.getIntExtra("gratis", 0);
        resumen = intent.getStringExtra("Resumen");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(Tarjeta.tarjetaSeleccionada.getTitulo());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Se conecta al servicio de pagos de Google Play al crearse
        bp = new BillingProcessor(this, getString(R.string.clave_licencia), this);

        rfaBtn = (Button) findViewById(R.id.rfaBtn);
        rfaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bp.purchase(VisorActivity.this, productId);
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new AdaptadorPaginas(getSupportFragmentManager()));
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
    }

    // Guarda en el dispositivo la compra cuyo contenido no se pudo obtener
    public void almacenarCompra(String productId, String purchaseToken) {
        getSharedPreferences("compras", MODE_PRIVATE).edit().putString(productId, purchaseToken).apply();
    }

    // Crea de nuevo las páginas para que el capítulo vuelva a comprobar la compra
    void reabrirCapitulo() {
        if (!getSupportFragmentManager().isDestroyed())
            pager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        reabrirCapitulo();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this, getString(R.string.visor_error_compra, errorCode), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
        bp.loadOwnedPurchasesFromGoogle();
        reabrirCapitulo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        bp.release();
        super.onDestroy();
    }

    // Página 0: el fragmento gratuito; página 1: el capítulo
    abstract Fragment crearPagina(int posicion);

    // Páginas: el fragmento gratuito y el capítulo de pago
    class AdaptadorPaginas extends FragmentStatePagerAdapter {

        AdaptadorPaginas(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.visor_pestana_fragmento : R.string.visor_pestana_capitulo);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return crearPagina(position);
        }

        // POSITION_NONE hace que notifyDataSetChanged cree las páginas de nuevo
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
