/*
 * Shows a toolbar above a four-page swipe pager with a tab strip (Audio, Libro, Vídeo, Youtube).
 * Each page is a FragmentCategorias built from its position, and the pager opens on the page named
 * by the "posicion" intent extra. The tab title list is filled first because the pager adapter
 * reads its size and its entries. The options menu opens the about screen, the tutorial or a mail
 * chooser, or goes back.
 */
package com.solrono.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.solrono.Comun.Util;
import com.solrono.Fragments.FragmentCategorias;
import com.solrono.R;

import java.util.ArrayList;

public class CategoriasActivity extends AppCompatActivity {
	PagerSlidingTabStrip tabs;
	ViewPager pager;
	MyPagerAdapter pagerAdapter;
	FragmentManager fragmentManager;
	ArrayList<String> titulosTab;
	int posicionSeleccionada;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorias);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Dinámicas Sociales");

		// Must run before the adapter is attached below, because getCount and getPageTitle read
		// titulosTab, which is null until this call.
		rellenarTitulos();
		arreglarStatus();
		setSupportActionBar(toolbar);

		// Defaults to 0, the first tab, when the extra is missing; it is applied once the adapter
		// exists.
		posicionSeleccionada = getIntent().getIntExtra("posicion", 0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

		fragmentManager = getSupportFragmentManager();
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new MyPagerAdapter(fragmentManager);
		pager.setAdapter(pagerAdapter);


		tabs.setViewPager(pager);

		// Converts 4 dp to pixels for the gap between pages; on a screen with density 2.0 this
		// gives 8 px, and the cast drops any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setCurrentItem(posicionSeleccionada);
		// There are four pages and a limit of 4 on each side, so all of them are kept created and
		// the state adapter does not destroy and rebuild them while swiping.
		pager.setOffscreenPageLimit(4);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
	}
	public void rellenarTitulos(){
		titulosTab = new ArrayList<>();
		titulosTab.add("Audio");
		titulosTab.add("Libro");
		titulosTab.add("Vídeo");
		titulosTab.add("Youtube");
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			// Also reassigns the activity's fragmentManager field; onCreate passes that same
			// manager in.
			fragmentManager=fm;
		}


		@Override
		public CharSequence getPageTitle(int position) {
			return titulosTab.get(position);
		}

		@Override
		public int getCount() {
			return titulosTab.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a fresh fragment, passing on the page index, each time the pager asks for a
			// page it does not already hold.
			return FragmentCategorias.newInstance(position, CategoriasActivity.this);
		}

	}

	private void arreglarStatus(){
		// setStatusBarColor exists only from API 21 on; older versions keep the theme's status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Only this branch returns true directly; the others act and then still pass the item on
		// to the superclass.
		if (id == R.id.acerca_de) {
			startActivity(new Intent(this, AcercaActivity.class));
			return true;
		} else if(id== R.id.tutorial){
			Util.loadTutorial(this);
		} else if(id== android.R.id.home){
			onBackPressed();
		} else if(id == R.id.contacto){
			// ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps; if none
			// exists, startActivity throws and a toast is shown instead.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"soporte@correo.example"});
			try {
				startActivity(Intent.createChooser(intent, "Contactar"));
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(this, "No se ha encontrado ningun cliente de email", Toast.LENGTH_LONG).show();
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
