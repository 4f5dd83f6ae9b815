/*
 * Shows each Contato as a list row with its name, its current and new number, and a checkbox that
 * writes back into the contact's Marcado flag. Rows are recycled, and a ViewHolder kept in each
 * row's tag saves repeated view lookups.
 */
package br.andre.almeida.novodigito;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

public class ContatoAdapter extends ArrayAdapter<Contato> {

    private final LayoutInflater inflater;
    private final int resourceID;

    public ContatoAdapter(Context context, int resource, List<Contato> listarContato) {
        super(context, resource, listarContato);
        inflater = LayoutInflater.from (context);
        resourceID = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Contato oContato = getItem (position);
        ViewHolder oHolder;
        // A fresh row is inflated and its views cached only when there is no recycled view; a
        // recycled row reuses the holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate (resourceID, parent, false);
            oHolder = new ViewHolder ();
            oHolder.txtNome = convertView.findViewById (R.id.txtNome);
            oHolder.txtTelefone = convertView.findViewById (R.id.txtTelefone);
            oHolder.ckTelefone = convertView.findViewById(R.id.ckTelefone);

            convertView.setTag (oHolder);
        } else {
            oHolder = (ViewHolder) convertView.getTag ();
        }

        CheckBox ckTelefone = oHolder.ckTelefone;
        // The listener is replaced before setChecked runs below, so the check change updates this
        // row's contact rather than the contact the recycled row showed before.
        ckTelefone.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener () {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        oContato.SetMarcado(isChecked);
                    }
                }
        );

        oHolder.txtNome.setText (oContato.GetNome ());
        // A contact moving from 1234 to 91234 shows two lines: "De: 1234" and "Para: 91234".
        oHolder.txtTelefone.setText ("De:    " + oContato.GetTelefone () + "\nPara: " + oContato.GetNovoTelefone ());
        oHolder.ckTelefone.setChecked (oContato.isMarcado ());
        return convertView;
    }

    private class ViewHolder {
        TextView txtNome;
        TextView txtTelefone;
        CheckBox ckTelefone;
    }
}
