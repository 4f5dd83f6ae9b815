package br.andre.almeida.novodigito;

/**
 * Contact record holding the current number, the new one, and the id of the row to update.
 */
public class Contato {

    // classe para armazenar dados do contato
    private int ID = 0;
    private String Nome = "";
    private String Telefone = "";
    /**
     * Unlike the other strings this starts as null, so GetTelefoneOriginal returns null until
     * SetTelefoneOriginal is called.
     */
    private String TelefoneOriginal;
    private String NovoTelefone = "";
    /**
     * Written only by SetTelefone, together with Telefone, so the two always come from the same
     * call.
     */
    private int IDTelefone = 0; // ID do tabela a ser atualizar (sim ou contato)
    /**
     * Starts true, so every new contact is marked for change until unchecked.
     */
    private boolean Marcado = true; // marca ou desmarca para modificaçao
    /**
     * Defaults to false (from contacts) until SetSIM is called.
     */
    private boolean SIM; // sim verdadeiro, da contatos false

    // armazena identificador inteiro
    public void SetID(int num) {
        ID = num;
    }

    // retorna identificador inteiro do contato
    public int GetID() {
        return ID;
    }

    // armazena o nome do contato
    public void SetNome(String nome) {
        Nome = nome;
    }

    // retorna nome do contato
    public String GetNome() {
        return Nome;
    }

    // armazena o telefone do contato
    public void SetTelefone(String telefone, int idtelefone) {
        Telefone = telefone;
        IDTelefone = idtelefone;
    }

    // retorna o telefone do contato
    public String GetTelefone() {
        return Telefone;
    }

    // armazena o novo telefone do contato
    public void SetNovoTelefone(String novotelefone) {
        NovoTelefone = novotelefone;
    }

    // retorna o novo telefone do contato
    public String GetNovoTelefone() {
        return NovoTelefone;
    }

    // retorna o ID do Telefone a ser atualizado (sim ou contato)
    public int GetIDTelefone() {
        return IDTelefone;
    }

    // armazena se o contato esta marcado para modificaçao
    public void SetMarcado(boolean marcado) {
        Marcado = marcado;
    }

    // retona se deve ou nao atualizado do sim card ou contato
    public boolean isMarcado() {
        return Marcado;
    }

    // armazena se o contato e do sim card(true) ou contatos(false)
    public void SetSIM(boolean sim) {
        SIM = sim;
    }

    // retorna se contato sim=true ou false=contatos
    public boolean isSIM() {
        return SIM;
    }

    // define o telefone original
    public void SetTelefoneOriginal(String telefone) {
        TelefoneOriginal = telefone;
    }

    // retorna o telefone original
    public String GetTelefoneOriginal() {
        return TelefoneOriginal;
    }


}
