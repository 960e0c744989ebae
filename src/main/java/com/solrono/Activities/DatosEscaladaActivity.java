/*
 * Shows one item received through intent extras: its title in the toolbar, a header image loaded
 * with Glide, and two bottom-navigation tabs that swap fragments in contenedorFragment. Tab 0
 * holds the info fragment built in onCreate from the description. Tab 1 holds the examples
 * fragment, built from idEscalada the first time that tab is selected. Both are cached in paginas,
 * so switching tabs reuses the same instances. Each tab switch also sets the slide direction, the
 * collapsing toolbar's scrim colors and whether the bottom bar hides on scroll.
 */
package com.solrono.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.bumptech.glide.Glide;
import com.solrono.Fragments.FragmentEjemplosEscalada;
import com.solrono.Fragments.FragmentInfoEscalada;
import com.solrono.R;

import java.util.HashMap;
import java.util.Map;

public class DatosEscaladaActivity extends AppCompatActivity {
	public AppBarLayout appBarLayout;
	CollapsingToolbarLayout collapsing;
	ImageView imagenCabecera;
	String informacionEscalada, titulo, urlImagen;
	AHBottomNavigation bottomNavigation;
	Fragment fragment;
	int idEscalada;
	/**
	 * Maps tab position to fragment: key 0 is filled in onCreate, and key 1 on the first switch to
	 * that tab.
	 */
	Map<Integer, Fragment> paginas= new HashMap<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datos_escalada);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		appBarLayout= (AppBarLayout) findViewById(R.id.appBar);
		collapsing= (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		imagenCabecera= (ImageView) findViewById(R.id.header);
		bottomNavigation= (AHBottomNavigation) findViewById(R.id.bottom_navigation);

		// getExtras() is null when the intent carries no extras, so these lines need the extras to
		// be set; getInt gives 0 if idEscalada is absent.
		informacionEscalada= getIntent().getExtras().getString("descripcionEscalada");
		titulo= getIntent().getExtras().getString("titulo");
		urlImagen= getIntent().getExtras().getString("urlImagen");
		idEscalada= getIntent().getExtras().getInt("idEscalada");

		getSupportActionBar().setTitle(titulo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		cargarImagen();
		crearBottomBar();

		fragment= FragmentInfoEscalada.newInstance(this, informacionEscalada);
		getSupportFragmentManager().beginTransaction().replace(R.id.contenedorFragment, fragment).commit();
		paginas.put(0, fragment);

	}

	private void cargarImagen(){
		Glide.with(this).load(urlImagen).into(imagenCabecera);
	}

	private void crearBottomBar(){
		AHBottomNavigationItem bottomInfoMapa= new AHBottomNavigationItem("Info", R.drawable.mapa, getResources().getColor(R.color.colorPrimary));
		AHBottomNavigationItem bottomEjemplosEscaladas= new AHBottomNavigationItem("Ejemplos", R.drawable.mapa, getResources().getColor(R.color.colorAccent));

		bottomNavigation.addItem(bottomInfoMapa);
		bottomNavigation.addItem(bottomEjemplosEscaladas);
		// The bar stays fixed on the info tab; selecting tab 1 turns on hiding on scroll.
		bottomNavigation.setBehaviorTranslationEnabled(false);
		bottomNavigation.setForceTitlesDisplay(true);
		bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FEFEFE"));
		bottomNavigation.setAccentColor(Color.parseColor("#F63D2B"));
		bottomNavigation.setInactiveColor(Color.parseColor("#747474"));
		bottomNavigation.setColored(true);
		// Marks tab 0 as current to match the info fragment placed in onCreate.
		bottomNavigation.setCurrentItem(0);
		bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
			@Override
			public boolean onTabSelected(int position, boolean wasSelected) {
				// Tapping the tab that is already current only returns true, with no transaction.
				if (!wasSelected) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					if(position==0){
						Fragment page = paginas.get(position);
						if (page != null) {
							fragment= page;
						}
						// Tab 0 enters from the left and tab 1 from the right, matching their
						// order in the bar.
						ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
						bottomNavigation.setBehaviorTranslationEnabled(false);
						collapsing.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
						collapsing.setStatusBarScrimColor(getResources().getColor(R.color.colorPrimaryDark));
					} else{
						Fragment page = paginas.get(position);
						if (page != null) {
							fragment= page;
						} else{
							// Created only once; later visits to tab 1 take it from paginas.
							fragment= FragmentEjemplosEscalada.newInstance(DatosEscaladaActivity.this, idEscalada);
							paginas.put(position, fragment);
						}
						ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
						bottomNavigation.setBehaviorTranslationEnabled(true);
						collapsing.setContentScrimColor(getResources().getColor(R.color.colorAccent));
						collapsing.setStatusBarScrimColor(getResources().getColor(R.color.colorAccentDark));
					}
					// replace removes the fragment now shown in the container and adds the chosen
					// one; commit schedules this rather than running it at once.
					ft.replace(R.id.contenedorFragment, fragment);
					ft.commit();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if(id==android.R.id.home){
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
