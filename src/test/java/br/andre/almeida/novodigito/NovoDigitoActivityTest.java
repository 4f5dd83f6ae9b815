package br.andre.almeida.novodigito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NovoDigitoActivityTest {

    private static final String[] PERMISSOES = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    private NovoDigitoActivity activity;
    private EditText edtDDD;

    @Before
    public void abrir() {
        activity = Robolectric.buildActivity(NovoDigitoActivity.class).setup().get();
        edtDDD = activity.findViewById(R.id.edtDDD);
    }

    @Test
    public void dddApareceNoCheckbox() {
        CheckBox ckArea = activity.findViewById(R.id.ckArea);
        edtDDD.setText("11");
        assertEquals("Estou na área de DDD 11", ckArea.getText().toString());
        edtDDD.setText("");
        assertEquals("Estou na área de DDD (Não escolhido)", ckArea.getText().toString());
    }

    @Test
    public void avancarSemDddMostraErro() {
        activity.findViewById(R.id.btnAvancar).performClick();
        assertEquals("Digite o DDD que receberá o 9!", edtDDD.getError().toString());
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
        activity.onRequestPermissionsResult(pedido.requestCode, PERMISSOES,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Hospedeiro.aguardar(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult aberta = shadowOf(activity).getNextStartedActivityForResult();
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
        shadowOf(activity).getNextStartedActivityForResult();
        activity.onRequestPermissionsResult(pedido.requestCode, PERMISSOES,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("Você negou a permissão para ler os contatos. Habilite nas Configurações de Notificação do Android.",
                ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }
}
