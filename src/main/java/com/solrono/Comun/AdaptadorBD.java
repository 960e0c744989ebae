/*
 * Wraps the SQLite database DINAMICAS_DB, whose single favoritos table stores saved cards by
 * IdRegistro and Tipo. open() must be called before any query or isOpen, and close() after. open()
 * builds a helper and gets a writable database, which runs onCreate to create the table the first
 * time. Type 3 cards are keyed by their video id and others by their own id, and esFavorito and
 * eliminarFavorito must be given the same key that was stored.
 */
package com.solrono.Comun;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AdaptadorBD {

    /**
     * Dereferences db, so it throws unless open() has run at least once.
     */
    public boolean isOpen()
    {
        return db.isOpen();
    }

    // Nombre de la base de datos
    private static final String DATABASE_NAME = "DINAMICAS_DB";
    // Version de la base de datos
    private static final int DATABASE_VERSION = 1;

    //Sentencias SQL para la creación de la tabla
    private static final String FAVORITOS_CREATE = "CREATE TABLE IF NOT EXISTS favoritos(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "IdRegistro TEXT, Titulo TEXT, UrlImagen TEXT, Tipo INTEGER, UrlArticulo TEXT);";

    // Contexto de la aplicación que usa la bd
    private final Context context;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public AdaptadorBD(Context ctx) {
        this.context = ctx;
    }

    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {db.execSQL(FAVORITOS_CREATE);}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }

    public AdaptadorBD open()
    {
        // Each call builds a fresh helper, and close() closes only the latest one.
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        dbHelper.close();
    }

    //Lista -> consulta
    public ArrayList<Tarjeta> obtenerFavoritos()
    {
        // AUTOINCREMENT ids only grow, so descending _id returns the most recently saved favourite
        // first.
        Cursor cursor = db.rawQuery("SELECT * FROM favoritos ORDER BY _id DESC", null);

        ArrayList<Tarjeta> lista = new ArrayList<>();

        // An empty table skips the loop and returns an empty list; each Tarjeta is read from the
        // cursor's current row.
        if (cursor.moveToFirst()) {
            lista.add(new Tarjeta(cursor));
            while (cursor.moveToNext()) {
                lista.add(new Tarjeta(cursor));
            }
        }
        cursor.close();
        return lista;
    }

    //Insertar favorito
    public void insertarFavorito(Tarjeta nuevoFavorito)
    {
        ContentValues valores = new ContentValues();

        // Keeps the key rule: type 3 stores getIdVideo in IdRegistro, all other types store getId.
        if (nuevoFavorito.getTipo() == 3){
            valores.put("IdRegistro", nuevoFavorito.getIdVideo());
        }
        else{
            valores.put("IdRegistro", nuevoFavorito.getId());
        }

        valores.put("Titulo", nuevoFavorito.getTitulo());
        valores.put("UrlImagen", nuevoFavorito.getUrlImagen());
        valores.put("Tipo", nuevoFavorito.getTipo());
        valores.put("UrlArticulo", nuevoFavorito.getUrlArticulo());

        // There is no unique constraint, so saving the same card twice leaves two rows; esFavorito
        // still reports true, and one eliminarFavorito call deletes both.
        db.insert("favoritos", null, valores);
    }

    //Eliminar elemento
    public void eliminarFavorito(int tipo, String id)
    {
        // Deletes every row whose IdRegistro and Tipo both match.
        db.execSQL("DELETE FROM favoritos WHERE IdRegistro=? AND Tipo=?",
                new Object[]{String.valueOf(id), tipo});
    }

    public Boolean esFavorito(String id, int tipo){
        Cursor cursor = db.rawQuery("SELECT * FROM favoritos WHERE IdRegistro=? AND Tipo=?",
                new String[]{String.valueOf(id), String.valueOf(tipo)});

        // Only whether one matching row exists matters; the cursor is closed on both return paths.
        if (cursor.moveToFirst()){
            cursor.close();
            return true;
        }

        cursor.close();

        return false;
    }
}
