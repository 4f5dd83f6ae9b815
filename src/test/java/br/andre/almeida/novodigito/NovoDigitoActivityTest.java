/*
 * Tests NovoDigitoActivity, the main screen. The tests cover the DDD field and the label it writes
 * on the area checkbox, Avançar's validation, and the request for permission to read and write
 * contacts. They also cover the start of ListaContatos with the chosen extras, the options menu
 * that lists backups, and restoring one. A fresh activity is built before each test. Tests that
 * change files or contacts build another, because the backups menu is read when the activity is
 * built.
 */
package br.andre.almeida.novodigito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NovoDigitoActivityTest {

    /**
     * The pair that Avançar is expected to request, and that the tests grant.
     */
    private static final String[] PERMISSOES = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    private NovoDigitoActivity activity;
    private EditText edtDDD;

    @Before
    public void abrir() {
        // setup() runs create, start and resume, so the options menu already exists when a test
        // starts.
        activity = Robolectric.buildActivity(NovoDigitoActivity.class).setup().get();
        edtDDD = activity.findViewById(R.id.edtDDD);
    }

    @Test
    public void dddApareceNoCheckbox() {
        CheckBox ckArea = activity.findViewById(R.id.ckArea);
        edtDDD.setText("11");
        assertEquals("Estou na área de DDD 11", ckArea.getText().toString());
        edtDDD.setText("");
        // An empty DDD shows "(Não escolhido)" in place of the number.
        assertEquals("Estou na área de DDD (Não escolhido)", ckArea.getText().toString());
    }

    @Test
    public void avancarSemDddMostraErro() {
        activity.findViewById(R.id.btnAvancar).performClick();
        assertEquals("Digite o DDD que receberá o 9!", edtDDD.getError().toString());
        // With no DDD, neither a permission request nor the list may start.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void avancarPedePermissoesEAbreLista() throws Exception {
        edtDDD.setText("11");
        ((CheckBox) activity.findViewById(R.id.ckArea)).setChecked(true);
        activity.findViewById(R.id.btnAvancar).performClick();

        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSOES), Arrays.asList(pedido.requestedPermissions));
        // The permission request is itself an activity started for result.
        assertEquals(pedido.requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSOES);
        // The result callback is called by hand, with both permissions granted.
        activity.onRequestPermissionsResult(pedido.requestCode, PERMISSOES,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The list opens on another thread after the grant, so the test waits for it.
        Hospedeiro.aguardar(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult aberta = shadowOf(activity).getNextStartedActivityForResult();
        // The list is started for result with request code 1.
        assertEquals(1, aberta.requestCode);
        Intent intent = aberta.intent;
        assertEquals(ListaContatos.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("AreaOnze", false));
        assertEquals("11", intent.getStringExtra("DDD"));
    }

    @Test
    public void permissaoNegadaMostraAviso() {
        edtDDD.setText("11");
        activity.findViewById(R.id.btnAvancar).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        // The permission intent is taken off the queue, so the later peek can see only a list
        // launch.
        shadowOf(activity).getNextStartedActivityForResult();
        activity.onRequestPermissionsResult(pedido.requestCode, PERMISSOES,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("Você negou a permissão para ler os contatos. Habilite nas Configurações de Notificação do Android.",
                ShadowToast.getTextOfLatestToast());
        // Any work that has been posted is run before checking that no list was opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void menuDeBackups() throws Exception {
        // The Menu.FIRST item holds the submenu of backups, which is empty when there are no
        // files.
        Menu backups = shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST).getSubMenu();
        assertEquals(0, backups.size());
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        assertEquals("Não existem backups!", ShadowToast.getTextOfLatestToast());

        // bkp3.txt is missing, so the scan stops before bkp4.txt.
        for (int i : new int[]{1, 2, 4})
            new File(activity.getExternalFilesDir(null) + "/bkp" + i + ".txt").createNewFile();
        // The menu reflects the files only in an activity built after they exist.
        activity = Robolectric.buildActivity(NovoDigitoActivity.class).setup().get();
        backups = shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST).getSubMenu();
        assertEquals(2, backups.size());
        // Newest first: bkp 2 comes before bkp 1, each with a dd/MM/yyyy HH:mm stamp.
        assertTrue(backups.getItem(0).getTitle().toString().matches("bkp 2 \\(\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d\\)"));
        assertTrue(backups.getItem(1).getTitle().toString().startsWith("bkp 1 ("));
    }

    @Test
    public void restaurarBackup() throws Exception {
        Hospedeiro.registrarContatos();
        // The contacts and SIM are recorded before the update, to compare with the restored state.
        List<String> contatos = Hospedeiro.contatos();
        List<String> chip = Hospedeiro.chip();
        ListaContatos lista = ListaContatosTest.abrirLista(true, "11");
        // A full update through the list writes bkp1.txt, which becomes the only backup.
        lista.findViewById(R.id.btnInicar).performClick();
        Hospedeiro.responder(AlertDialog.BUTTON_POSITIVE);
        Hospedeiro.aguardar(lista::isFinishing);
        // The update must have changed at least one contact, or the restore would prove nothing.
        assertNotEquals(contatos, Hospedeiro.contatos());

        activity = Robolectric.buildActivity(NovoDigitoActivity.class).setup().get();
        Menu backups = shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST).getSubMenu();
        // The first item is the backup just made; the positive answer confirms the restore.
        shadowOf(activity).clickMenuItem(backups.getItem(0).getItemId());
        Hospedeiro.responder(AlertDialog.BUTTON_POSITIVE);
        // The restore ends on another thread, and its toast marks the end.
        Hospedeiro.aguardar(() -> "Telefones restaurados".equals(ShadowToast.getTextOfLatestToast()));

        // Each changed phone gets back the number as it was typed, "+" included.
        assertEquals(contatos, Hospedeiro.contatos());
        assertEquals(chip, Hospedeiro.chip());
    }
}
