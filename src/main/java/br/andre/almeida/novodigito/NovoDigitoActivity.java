package br.andre.almeida.novodigito;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class NovoDigitoActivity extends Activity {

    /**
     * Area code typed by the user; its raw text goes to ListaContatos under the extra "DDD".
     */
    private EditText edtDDD;
    /**
     * Its label is rewritten as the DDD changes, and its checked state goes to ListaContatos under
     * the extra "AreaOnze".
     */
    private CheckBox ckArea;
    /**
     * Created in onCreateOptionsMenu and cleared and refilled in onActivityResult; it stays null
     * until the options menu has been created.
     */
    private SubMenu menuBackup;
    /**
     * Folder that holds bkp1.txt, bkp2.txt and so on; the menu scan and the restore both build
     * file paths from it.
     */
    private File dirBackup;
    /**
     * True when the backup submenu has no entries; a tap on the submenu header then shows a "no
     * backups" toast.
     */
    private boolean SemItens = false;
    /**
     * Request code for the combined READ_CONTACTS and WRITE_CONTACTS request;
     * onRequestPermissionsResult handles only this code.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ckArea = findViewById(R.id.ckArea);
        edtDDD = findViewById(R.id.edtDDD);
        try {
            // App-specific external storage folder; it needs no storage permission, and failures
            // are only logged.
            dirBackup = getExternalFilesDir(null);
        } catch (Exception e) {
            Log.e("NOVODIGITO", "Erro ao carregar diretorio do app: " + e.getMessage());
        }

        // The checkbox label repeats the DDD on every edit, and whitespace-only text counts as no
        // choice.
        edtDDD.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (edtDDD.getText().toString().trim().equals(""))
                    ckArea.setText("Estou na área de DDD (Não escolhido)");
                else
                    ckArea.setText("Estou na área de DDD " + edtDDD.getText().toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        final Button btnAvancar = findViewById(R.id.btnAvancar);
        btnAvancar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only a completely empty field is rejected here; this check does not trim, so
                // text of only spaces passes.
                if (edtDDD.getText().toString().equals("")) {
                    edtDDD.setError("Digite o DDD que receberá o 9!");
                } else {
                    // Both permissions must be held before listing contacts; otherwise both are
                    // requested together and the flow continues in onRequestPermissionsResult.
                    if (possuiPermissao(Manifest.permission.READ_CONTACTS)
                            && possuiPermissao(Manifest.permission.WRITE_CONTACTS)) {
                        listarContatos();
                    } else {
                        // Solicitar Permissões Para Ler/Escrever Contatos
                        solicitarPermissoes(new String[]{
                                        Manifest.permission.READ_CONTACTS,
                                        Manifest.permission.WRITE_CONTACTS},
                                "Você negou a permissão para ler os contatos. Habilite nas Configurações de Notificação do Android.",
                                MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    }
                }
            }
        });

        carregarAds();
    }

    private void mensagemAlertaSobreBackup() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(NovoDigitoActivity.this);
        dialog.setTitle("Atenção");
        dialog.setMessage("Você negou a permissão de acesso a arquivos do dispositivo. Ela é usada para gravar o backup, portanto não será feito backup. Habilite nas Configurações de Notificação do Android, caso mude de ideia.");
        dialog.setNeutralButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listarContatos();
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only grantResults[0] is checked; it is READ_CONTACTS, which solicitarPermissoes is given
        // first, so WRITE_CONTACTS may still be denied when listarContatos runs.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    listarContatos();
                } else {
                    Toast.makeText(this, "Você negou a permissão para ler os contatos. Habilite nas Configurações de Notificação do Android.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the runtime check is skipped and
     * the result is true.
     */
    private boolean possuiPermissao(String permissao) {
        return (Build.VERSION.SDK_INT < 23
                || PermissionHelper.checkPermission(this, permissao) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean solicitarPermissao(String permissao, String justificativa, int idCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!possuiPermissao(permissao)) {
                if (PermissionHelper.shouldShowRationale(this, permissao)) {
                    Toast.makeText(this, justificativa, Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    PermissionHelper.requestPermissions(this, new String[]{permissao}, idCode);
                }
            }
        }
        return true;
    }

    /**
     * Returns true in every case; below API 23 nothing is requested and no callback follows.
     */
    private boolean solicitarPermissoes(String[] permissoes, String justificativa, int idCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionHelper.requestPermissions(this, permissoes, idCode);
        }
        return true;
    }

    private void listarContatos() {
        // Indeterminate, non-cancelable dialog; the thread dismisses it right after
        // startActivityForResult returns, which is before ListaContatos finishes.
        final ProgressDialog progressDialog = ProgressDialog.show(NovoDigitoActivity.this, "Aguarde", "Pesquisando contatos...", true, false);
        Thread t = new Thread() {
            public void run() {

                try {
                    Intent i = new Intent(NovoDigitoActivity.this, ListaContatos.class);
                    i.putExtra("AreaOnze", ckArea.isChecked());
                    i.putExtra("DDD", edtDDD.getText().toString());
                    // Request code 1 is the one onActivityResult checks; any exception from the
                    // launch is swallowed and the dialog is still dismissed.
                    startActivityForResult(i, 1);
                } catch (Exception e) {
                }
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        };
        t.start();


    }

    /**
     * Loads a banner into the layout's adView with a default request.
     */
    private void carregarAds() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /* Creates the menu items */
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The submenu takes id Menu.FIRST (1) and backup entries take ids from 2.
            // onOptionsItemSelected tells them apart by id > Menu.FIRST.
            menuBackup = menu.addSubMenu(1, Menu.FIRST, Menu.FIRST, "Procurar Backups");
            menuBackup.setIcon(R.drawable.backup);
            // Scans bkp1.txt, bkp2.txt and so on, stopping at the first missing number or after
            // bkp49. For example, with bkp1 and bkp2 present and bkp3 missing, two entries get ids
            // 2 and 3, and orders 49 and 48 list bkp2 above bkp1.
            int i = 1;
            boolean temMais = true;
            while (i < 50 && temMais) {
                File fArq = new File(dirBackup + "/bkp" + Integer.toString(i) + ".txt");
                if (fArq.exists()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                    String dataMod = sdf.format(fArq.lastModified());
                    menuBackup.add(1, i + 1, 50 - i, "bkp " + Integer.toString(i) + " (" + dataMod + ")");
                } else
                    temMais = false;
                i++;
            }

            // SemItens is only ever set to true here, never reset; onActivityResult recomputes it
            // in both directions.
            if (menuBackup.size() == 0)
                SemItens = true;
        } catch (Exception e) {
        }

        // Any exception while scanning leaves the menu partly built and is ignored.
        return super.onCreateOptionsMenu(menu);
    }

    /* Handles item selections */
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Ids above Menu.FIRST are backup entries. Item id 4 restores bkp3.txt (id minus 1).
        if (item.getItemId() > Menu.FIRST) {
            // Every backup entry asks for confirmation first; "Não" just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(NovoDigitoActivity.this);
            builder.setTitle(item.getTitle()).setMessage("Essa operação irá restaurar os números alterados nessa data. Executar Agora?")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final ProgressDialog progressDialog = ProgressDialog.show(NovoDigitoActivity.this, "Aguarde", "Restaurando números...", true, false);
                            Thread t = new Thread() {
                                public void run() {
                                    boolean restaurado = false;
                                    try {
                                        // Item id minus 1 gives the backup number, the reverse of
                                        // the i + 1 used when the menu was built.
                                        File fArq = new File(dirBackup + "/bkp" + Integer.toString(item.getItemId() - 1) + ".txt");
                                        if (fArq.exists()) {
                                            try {
                                                BufferedReader br = new BufferedReader(new FileReader(fArq));
                                                // A consulta ao SIM é feita só uma vez por restauração
                                                boolean simConsultado = false;
                                                String linha = null;
                                                while ((linha = br.readLine()) != null) {
                                                    // A line reading "null" ends the restore early, and
                                                    // the backup still counts as restored.
                                                    if (!linha.equals("null")) {
                                                        String id = "";
                                                        String idNumero = "";
                                                        String numero = "";
                                                        String restAux = "";
                                                        // For example, "12|345@11987654321$S" gives contact
                                                        // id 12, data row id 345, number 11987654321 and SIM
                                                        // flag "S". A line missing any delimiter makes
                                                        // substring throw; the outer catch takes it, so the
                                                        // toast reports an error.
                                                        id = linha.substring(0, linha.indexOf("|"));
                                                        idNumero = linha.substring(linha.indexOf("|") + 1, linha.indexOf("@"));
                                                        numero = linha.substring(linha.indexOf("@") + 1, linha.indexOf("$"));
                                                        restAux = linha.substring(linha.indexOf("$") + 1, linha.length());

                                                        ContentResolver cr = getContentResolver();
                                                        // Each line gets its own batch, so lines already
                                                        // applied stay restored if a later line fails.
                                                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                                                        // UPDATE NUMERO
                                                        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                                .withSelection(ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{idNumero})
                                                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, numero)
                                                                .build());
                                                        if (restAux.equals("S")) {
                                                            // Atualizar contato do SIM se necessário
                                                            Cursor cAux = null;
                                                            // simConsultado makes the SIM probe run only for the
                                                            // first "S" line of this restore.
                                                            if (!simConsultado) {
                                                                try {
                                                                    // Verifica se existe algum cartão para aguardar
                                                                    cAux = getContentResolver().query(Uri.parse("content://icc/adn"), null, null, null, "name");
                                                                    cAux.close();
                                                                } catch (Exception ignore) {
                                                                }
                                                                simConsultado = true;
                                                            }
                                                            try {
                                                                // Finds the row by contact id and data row id before
                                                                // its number is restored, so it gives the name and the
                                                                // number that the SIM entry holds now.
                                                                cAux = getContentResolver().query(
                                                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                                        new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                                                                                ContactsContract.CommonDataKinds.Phone.NUMBER},
                                                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " +
                                                                                ContactsContract.Data._ID + " = ?",
                                                                        new String[]{id, idNumero}, null);
                                                                // The SIM row is matched by its current tag and
                                                                // number; the name is kept and only the number is
                                                                // replaced with the backed-up one.
                                                                if (cAux.moveToFirst()) {
                                                                    ContentValues cv = new ContentValues();
                                                                    cv.put("tag", cAux.getString(cAux.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
                                                                    cv.put("number", cAux.getString(cAux.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                                                    cv.put("newTag", cAux.getString(cAux.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
                                                                    cv.put("newNumber", numero);

                                                                    getContentResolver().update(Uri.parse("content://icc/adn"), cv, null, null);
                                                                }
                                                                cAux.close();
                                                            } catch (Exception e) {
                                                                if (cAux != null)
                                                                    cAux.close();
                                                                Log.e("NOVODIGITO", "Erro ao restaurar backup para SIM: " + e.getMessage());
                                                            }
                                                        }
                                                        // The batch runs after the SIM lookup above, so that
                                                        // lookup still sees the number from before the
                                                        // restore.
                                                        try {
                                                            // Batch failures are only printed, and the loop
                                                            // moves on to the next line.
                                                            cr.applyBatch(ContactsContract.AUTHORITY, ops);
                                                        } catch (RemoteException e) {
                                                            e.printStackTrace();
                                                        } catch (OperationApplicationException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else
                                                        break;
                                                }
                                                br.close();
                                                // Reached only when the whole file was read without
                                                // an exception, including an early stop at a "null"
                                                // line.
                                                restaurado = true;

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    // This runs even if the file was missing or parsing stopped
                                    // early. The success toast is shown only when the file was
                                    // read without an error.
                                    final String mensagem = restaurado ? "Telefones restaurados" : "Erro ao restaurar o backup";
                                    // The dialog is dismissed from the worker thread, and the
                                    // toast is posted to the UI thread.
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(NovoDigitoActivity.this, mensagem, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            };
                            t.start();


                        }
                    }).setNegativeButton("Não", null).show();

        } else {
            // Ids up to Menu.FIRST mean the submenu header itself; the toast appears only when no
            // backup entry was listed.
            if (SemItens)
                Toast.makeText(this, "Não existem backups!", Toast.LENGTH_LONG).show();

        }
        // Returns true for every item, so no other handler receives the selection.
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 (ListaContatos) with RESULT_FIRST_USER counts as a completed update.
        if (requestCode == 1 && resultCode == RESULT_FIRST_USER) { //Atualização Concluída
            AlertDialog.Builder alert = new AlertDialog.Builder(NovoDigitoActivity.this);
            alert.setTitle("Novo Digito");
            alert.setMessage("A atualização foi concluída!");
            alert.setPositiveButton("OK", null);
            alert.show();

            // Atualiza menu de Backups
            try {
                // The backup list is rebuilt from disk so that any bkpN.txt now present appears.
                // If the menu has not been created yet, menuBackup is null, and the exception is
                // caught and ignored.
                menuBackup.clear();
                // Resets the header title each time the list is rebuilt.
                menuBackup.getItem().setTitle("Procurar backups");
                int i = 1;
                SimpleDateFormat sdf;
                boolean temMais = true;
                while (i < 50 && temMais) {
                    File fArq = new File(dirBackup + "/bkp" + Integer.toString(i) + ".txt");
                    if (fArq.exists()) {
                        sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                        String dataMod = sdf.format(fArq.lastModified());
                        menuBackup.add(1, i + 1, 50 - i, "bkp " + Integer.toString(i) + " (" + dataMod + ")");
                    } else
                        temMais = false;
                    i++;
                }

                // SemItens is recomputed here in both directions, so a new backup re-enables the
                // entries' normal handling.
                SemItens = menuBackup.size() == 0;
            } catch (Exception e) {
            }
        }
    }
}
