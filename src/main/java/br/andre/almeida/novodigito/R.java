package br.andre.almeida.novodigito;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {
        }

        public static int backup = 2131034115;
        public static int ic_launcher = 2131034137;
        public static int ic_launcher_old = 2131034138;
    }

    public static final class id {
        private id() {
        }

        public static int LayoutOpcoes = 2131099648;
        public static int LayoutPrincipal = 2131099649;
        public static int adView = 2131099688;
        public static int btnAvancar = 2131099699;
        public static int btnDesmarcar = 2131099700;
        public static int btnInicar = 2131099701;
        public static int btnMarcar = 2131099702;
        public static int ckArea = 2131099704;
        public static int ckTelefone = 2131099705;
        public static int edtDDD = 2131099708;
        public static int lstContatos = 2131099719;
        public static int txtNome = 2131099748;
        public static int txtTelefone = 2131099749;
    }

    public static final class layout {
        private layout() {
        }

        public static int contato_item = 2131230723;
        public static int contatos = 2131230724;
        public static int main = 2131230726;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131296257;
        public static int hello = 2131296280;
    }
}
