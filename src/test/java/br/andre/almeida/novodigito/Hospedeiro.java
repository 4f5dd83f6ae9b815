package br.andre.almeida.novodigito;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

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
}
