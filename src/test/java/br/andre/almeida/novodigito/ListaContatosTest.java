/*
 * Tests ListaContatos, the screen that lists the phones to change. Each test seeds the contacts
 * and SIM provider through Hospedeiro, starts the screen with the same AreaOnze and DDD extras
 * that NovoDigitoActivity sends, and runs the main looper until the list's adapter is set, because
 * the rows are loaded on another thread. Rows are read through the adapter, either as name and
 * phone text or as checkbox state. LOG.txt and bkp1.txt are checked in the app's external files
 * directory.
 */
package br.andre.almeida.novodigito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ListaContatosTest {

    /** ListaContatos as NovoDigitoActivity starts it. */
    private static ActivityController<ListaContatos> lista(boolean areaOnze, String ddd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListaContatos.class);
        intent.putExtra("AreaOnze", areaOnze);
        intent.putExtra("DDD", ddd);
        // Built but not started, so cartaoSdIndisponivel can step through the lifecycle on its
        // own.
        return Robolectric.buildActivity(ListaContatos.class, intent);
    }

    static ListaContatos abrirLista(boolean areaOnze, String ddd) throws Exception {
        // Shared with NovoDigitoActivityTest. The list is returned only after its rows are loaded.
        return aguardarLista(lista(areaOnze, ddd).setup().get());
    }

    private static ListaContatos aguardarLista(ListaContatos lista) throws Exception {
        ListView lstContatos = lista.findViewById(R.id.lstContatos);
        // The adapter stays null until loading ends; aguardar fails the test after 10 seconds.
        Hospedeiro.aguardar(() -> lstContatos.getAdapter() != null);
        return lista;
    }

    private View linha(ListaContatos lista, int i) {
        ListView lstContatos = lista.findViewById(R.id.lstContatos);
        // A null convertView makes the adapter inflate a fresh row each time, so the row shows the
        // adapter's current state rather than a view on screen. marcarEDesmarcar relies on a click
        // on such a row reaching that state.
        return lstContatos.getAdapter().getView(i, null, lstContatos);
    }

    /** Each row's name and phone text. */
    private Map<String, String> linhas(ListaContatos lista) {
        // A TreeMap keyed by name makes the comparison ignore list order; two rows with the same
        // name would keep only the last one.
        Map<String, String> linhas = new TreeMap<String, String>();
        for (int i = 0; i < ((ListView) lista.findViewById(R.id.lstContatos)).getAdapter().getCount(); i++) {
            View linha = linha(lista, i);
            linhas.put(((TextView) linha.findViewById(R.id.txtNome)).getText().toString(),
                    ((TextView) linha.findViewById(R.id.txtTelefone)).getText().toString());
        }
        return linhas;
    }

    private List<Boolean> marcados(ListaContatos lista) {
        List<Boolean> marcados = new ArrayList<Boolean>();
        for (int i = 0; i < ((ListView) lista.findViewById(R.id.lstContatos)).getAdapter().getCount(); i++)
            marcados.add(((CheckBox) linha(lista, i).findViewById(R.id.ckTelefone)).isChecked());
        return marcados;
    }

    private static File arquivo(Activity activity, String nome) {
        return new File(activity.getExternalFilesDir(null) + "/" + nome);
    }

    @Test
    public void regrasDoNovoDigito() throws Exception {
        // Every line ends in N, so the SIM starts empty. The digits are kept as typed, and "+" is
        // kept only in Para. For example, "(11) 8765-4322" gives De 1187654322, and a 9 goes in
        // front of the last eight digits to give Para 11987654322. The other DDD, the 0800 number,
        // and the numbers starting with 7 and 3 are absent from esperado, so they must not be
        // listed.
        Hospedeiro.registrarContatos(
                "Oito;8765-4321;N",
                "Dez;(11) 8765-4322;N",
                "Onze;011 8765-4323;N",
                "Doze 55;+55 11 8765-4324;N",
                "Doze 9090;9090 8765-4325;N",
                "Treze 550;+55 0 11 8765-4326;N",
                "Treze 0;0 21 11 8765-4327;N",
                "Catorze;90 21 11 8765-4328;N",
                "Quinze;0 21 55 11 8765-4329;N",
                "Outro DDD;(21) 8765-4330;N",
                "Gratuito;0800 8765 4331;N",
                "Prefixo 77;(11) 7765-4332;N",
                "Fixo;(11) 3765-4333;N");
        Map<String, String> esperado = new TreeMap<String, String>();
        esperado.put("Dez", "De:    1187654322\nPara: 11987654322");
        esperado.put("Onze", "De:    01187654323\nPara: 011987654323");
        esperado.put("Doze 55", "De:    551187654324\nPara: +5511987654324");
        esperado.put("Treze 550", "De:    5501187654326\nPara: +55011987654326");
        esperado.put("Treze 0", "De:    0211187654327\nPara: 02111987654327");
        esperado.put("Catorze", "De:    90211187654328\nPara: 902111987654328");
        esperado.put("Quinze", "De:    021551187654329\nPara: 0215511987654329");
        // Without AreaOnze the bare eight digits and the 9090 form stay as they are.
        ListaContatos lista = abrirLista(false, "11");
        assertEquals(esperado, linhas(lista));

        // With AreaOnze on, the bare 8765-4321 becomes 87654321, then 987654321.
        esperado.put("Oito", "De:    87654321\nPara: 987654321");
        esperado.put("Doze 9090", "De:    909087654325\nPara: 9090987654325");
        lista = abrirLista(true, "11");
        assertEquals(esperado, linhas(lista));
        // Every listed phone starts checked.
        assertFalse(marcados(lista).contains(false));
    }

    @Test
    public void semTelefonesParaMudarEscondeOsBotoes() throws Exception {
        // With DDD 11, neither phone qualifies: one starts with 3, and the other is in area 21.
        Hospedeiro.registrarContatos("Fixo;(11) 3765-4333;S", "Outro DDD;(21) 8765-4330;N");
        ListaContatos lista = abrirLista(true, "11");

        LinearLayout principal = lista.findViewById(R.id.LayoutPrincipal);
        // The message is expected to be the last child added to the main layout.
        TextView mensagem = (TextView) principal.getChildAt(principal.getChildCount() - 1);
        assertTrue(mensagem.getText().toString().startsWith("Nenhum dos seus contatos se encaixa"));
        assertEquals(View.INVISIBLE, lista.findViewById(R.id.LayoutOpcoes).getVisibility());
        // The log is written even when there is nothing to change.
        assertTrue(arquivo(lista, "LOG.txt").length() > 0);
    }

    @Test
    public void marcarEDesmarcar() throws Exception {
        Hospedeiro.registrarContatos();
        ListaContatos lista = abrirLista(true, "11");

        // Each of Desmarcar and Marcar asks for confirmation and acts only on the positive button.
        // The three rows come from the default contacts file.
        lista.findViewById(R.id.btnDesmarcar).performClick();
        Hospedeiro.responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(false, false, false), marcados(lista));
        lista.findViewById(R.id.btnMarcar).performClick();
        Hospedeiro.responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(true, true, true), marcados(lista));

        // A click toggles only that row, leaving the other two checked.
        linha(lista, 1).findViewById(R.id.ckTelefone).performClick();
        assertEquals(Arrays.asList(true, false, true), marcados(lista));
    }

    /** From the main screen through Avançar, the list and Iniciar, with stubs/contatos.txt. */
    @Test
    public void iniciarAtualizaContatosEChip() throws Exception {
        Hospedeiro.registrarContatos();
        NovoDigitoActivity principal = Robolectric.buildActivity(NovoDigitoActivity.class).setup().get();
        ((EditText) principal.findViewById(R.id.edtDDD)).setText("11");
        ((CheckBox) principal.findViewById(R.id.ckArea)).setChecked(true);
        String[] permissoes = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        // Granting the permissions before Avançar makes the first activity started for result the
        // list, not a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissoes);
        principal.findViewById(R.id.btnAvancar).performClick();
        Hospedeiro.aguardar(() -> shadowOf(principal).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(principal).getNextStartedActivityForResult().intent;
        // The list is built from the intent the main screen sent, so the extras under test are the
        // real ones.
        ListaContatos lista = aguardarLista(Robolectric.buildActivity(ListaContatos.class, intent).setup().get());

        // Rows by name: Ana Souza's mobile, Bruno Lima, Daniel Rocha. Daniel is left out.
        linha(lista, 2).findViewById(R.id.ckTelefone).performClick();
        // The log's length before Iniciar, so the check afterwards proves that Iniciar appended to
        // it.
        long log = arquivo(lista, "LOG.txt").length();
        lista.findViewById(R.id.btnInicar).performClick();
        Hospedeiro.responder(AlertDialog.BUTTON_POSITIVE);
        Hospedeiro.aguardar(lista::isFinishing);

        // RESULT_FIRST_USER is the code the main screen receives after a completed update.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(lista).getResultCode());
        // Only the two changed phones are backed up, each with its number as it was typed; the
        // unchecked Daniel is left out.
        assertEquals(Arrays.asList("1|1@(11) 8765-4321$S", "2|3@+55 11 9123-4567$S"),
                Files.readAllLines(arquivo(lista, "bkp1.txt").toPath()));
        // The changed phones hold digits only, with "+" kept for Bruno. Daniel, the landline, the
        // other area code and the 0800 number keep their text.
        assertEquals(Arrays.asList("Ana Souza;11987654321", "Ana Souza;(11) 3765-4321", "Bruno Lima;+5511991234567",
                "Carla Dias;(21) 8888-7777", "Daniel Rocha;9988-7766", "Empresa;0800 765 4321"), Hospedeiro.contatos());
        // The SIM entries take the same new numbers as the matching contacts.
        assertEquals(Arrays.asList("Ana Souza;11987654321", "Bruno Lima;+5511991234567"), Hospedeiro.chip());
        assertTrue(arquivo(lista, "LOG.txt").length() > log);

        // The list's result is handed back to the main screen. It answers with the success dialog
        // and a "bkp 1" entry that carries a date in the backups submenu.
        shadowOf(principal).receiveResult(intent, shadowOf(lista).getResultCode(), null);
        assertEquals("A atualização foi concluída!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Menu backups = shadowOf(principal).getOptionsMenu().findItem(Menu.FIRST).getSubMenu();
        assertEquals(1, backups.size());
        assertTrue(backups.getItem(0).getTitle().toString().matches("bkp 1 \\(\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d\\)"));
    }

    @Test
    public void cartaoSdIndisponivel() throws Exception {
        Hospedeiro.registrarContatos();
        // Only create runs here; the card is removed before start and resume.
        ActivityController<ListaContatos> controlador = lista(true, "11").create();
        // The card is taken out between create and resume.
        assertTrue(controlador.get().getExternalFilesDir(null).delete());
        controlador.start().resume();

        assertEquals("Problemas com o cartão SD", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The negative button closes the list with RESULT_CANCELED.
        Hospedeiro.responder(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(controlador.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controlador.get()).getResultCode());
    }
}
