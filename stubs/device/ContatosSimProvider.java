/*
 * Stand-in for the device's contacts provider (authority com.android.contacts) and SIM phonebook
 * (authority icc, content://icc/adn). Robolectric has neither, so the host registers this one for
 * both. Its rows live in an in-memory SQLite database seeded from a text file, one phone a line:
 *
 *     name;number as a person types it;S when the phone is also on the SIM (N otherwise)
 *
 * Phones of the same name are one contact. The file is named by the system property
 * "contatos.arquivo", stubs/contatos.txt by default. Only query and update serve the app.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ContatosSimProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, account_name TEXT, account_type TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT)");
        db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY, name TEXT, number TEXT)");
        try {
            Map<String, Integer> contatos = new HashMap<String, Integer>();
            for (String linha : Files.readAllLines(Paths.get(System.getProperty("contatos.arquivo", "stubs/contatos.txt")))) {
                if (linha.trim().isEmpty() || linha.startsWith("#"))
                    continue;
                String[] campos = linha.split(";");
                String nome = campos[0].trim();
                String numero = campos[1].trim();
                if (!contatos.containsKey(nome)) {
                    contatos.put(nome, contatos.size() + 1);
                    ContentValues contato = new ContentValues();
                    contato.put("contact_id", contatos.get(nome));
                    contato.put("display_name", nome);
                    db.insert("raw_contacts", null, contato);
                }
                ContentValues telefone = new ContentValues();
                telefone.put("contact_id", contatos.get(nome));
                telefone.put("display_name", nome);
                telefone.put("data1", numero);
                db.insert("data", null, telefone);
                if (campos[2].trim().equals("S")) {
                    ContentValues sim = new ContentValues();
                    sim.put("name", nome);
                    sim.put("number", numero);
                    db.insert("adn", null, sim);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    // icc/adn is the SIM's table; com.android.contacts/raw_contacts and /data (data/phones too)
    // are the contacts' tables of the same names.
    private String tabela(Uri uri) {
        return uri.getAuthority().equals("icc") ? "adn" : uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(tabela(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!tabela(uri).equals("adn"))
            return db.update(tabela(uri), values, selection, selectionArgs);
        // The SIM entry named by tag and number takes newTag and newNumber.
        ContentValues novo = new ContentValues();
        novo.put("name", values.getAsString("newTag"));
        novo.put("number", values.getAsString("newNumber"));
        return db.update("adn", novo, "name = ? AND number = ?",
                new String[]{values.getAsString("tag"), values.getAsString("number")});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
