package br.andre.almeida.novodigito;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import device.ContatosSimProvider;

/** The host's part in the tests: the app works on threads, and the screen is seen on the main looper. */
final class Hospedeiro {

    private Hospedeiro() {
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    static void aguardar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("O app não chegou ao estado esperado");
    }

    /** Registers the contacts and SIM stand-in, as the phone's system has those providers. */
    static void registrarContatos() {
        Robolectric.setupContentProvider(ContatosSimProvider.class, "com.android.contacts;icc");
    }

    /** The same, seeded with these lines (name;number;S or N) instead of stubs/contatos.txt. */
    static void registrarContatos(String... linhas) throws Exception {
        File arquivo = File.createTempFile("contatos", ".txt");
        Files.write(arquivo.toPath(), Arrays.asList(linhas));
        System.setProperty("contatos.arquivo", arquivo.getPath());
        try {
            registrarContatos();
        } finally {
            System.clearProperty("contatos.arquivo");
            arquivo.delete();
        }
    }

    /** Taps a button of the dialog on screen. */
    static void responder(int botao) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> numeros(Uri uri, String nome, String numero) {
        List<String> numeros = new ArrayList<String>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{nome, numero}, null, null, "_id");
        while (c.moveToNext())
            numeros.add(c.getString(0) + ";" + c.getString(1));
        c.close();
        return numeros;
    }

    /** The phones in the contacts stand-in, as name;number. */
    static List<String> contatos() {
        return numeros(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", "data1");
    }

    /** The entries on the SIM stand-in, as name;number. */
    static List<String> chip() {
        return numeros(Uri.parse("content://icc/adn"), "name", "number");
    }
}
