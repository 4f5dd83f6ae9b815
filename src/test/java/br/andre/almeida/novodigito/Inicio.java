/*
 * Draws the app's main screen to a PNG. It registers the contacts provider, builds
 * NovoDigitoActivity through create, start and resume, and renders the window's decor view into a
 * bitmap of the same size. It then writes that bitmap to target/novodigito.png and prints the
 * file's absolute path. Native graphics mode gives the drawing real pixels.
 */
package br.andre.almeida.novodigito;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: opens NovoDigitoActivity as the launcher would and draws its window into
 * target/novodigito.png. Run with: mvn -q test -Dtest=Inicio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Hospedeiro.registrarContatos();
        NovoDigitoActivity activity = Robolectric.buildActivity(NovoDigitoActivity.class).setup().get();
        View janela = activity.getWindow().getDecorView();
        // The size comes from the layout that setup() has already done; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(janela.getWidth(), janela.getHeight(), Bitmap.Config.ARGB_8888);
        janela.draw(new Canvas(bitmap));
        File png = new File("target/novodigito.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png.getAbsolutePath());
    }
}
