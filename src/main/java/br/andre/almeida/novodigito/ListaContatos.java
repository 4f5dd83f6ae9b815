/*
 * Finds contact phone numbers that the Regras rules would rewrite with an extra 9 digit, lists
 * them for the user to mark, and then rewrites the marked ones. onCreate reads the area-code
 * extras and loads the candidates on a background thread, then fills the list on the UI thread.
 * The start button runs Executar on another thread. Executar writes a backup of the marked entries
 * to a numbered text file, updates each number in the contacts provider and tries the same change
 * on the SIM provider. LogFile collects a text log from both phases, and each phase appends it to
 * LOG.txt.
 */
package br.andre.almeida.novodigito;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListaContatos extends Activity {

	/**
	 * Adapter behind the list view; built on the loading thread and then used by the mark/unmark
	 * buttons on the UI thread.
	 */
	private ArrayAdapter<Contato> adaptador;
	/**
	 * Progress dialog shared by loading, updating and onPause; whoever dismisses it sets it to
	 * null so the others skip it.
	 */
	private ProgressDialog pd;
	/**
	 * Candidates built by CarregarContatos; Executar reads each entry's marked flag, ids and
	 * numbers from here.
	 */
	private List<Contato> contatosCarregados;
	/**
	 * Area code compared against two-character prefixes in Regras, so only a two-character value
	 * can ever match there.
	 */
	private String DDD;
	/**
	 * Taken from the "AreaOnze" extra; enables rewriting bare 8-digit numbers and the "9090"
	 * twelve-digit form.
	 */
	private boolean AreaDDD;
	/**
	 * App-specific external files directory holding LOG.txt, temp.txt and the bkpN.txt backups;
	 * stays null if the lookup throws.
	 */
	private File dirBackup;
	/**
	 * Text shown by the onResume dialog when StatusSD cannot write to the backup directory.
	 */
	private String msgSD;
	/**
	 * Accumulated log text; it is never cleared, so the write after Executar repeats the entries
	 * from loading.
	 */
	private StringBuilder LogFile;

	/**
	 * Drops every non-digit, so "(11) 8765-4321" becomes "1187654321" and a leading "+" is
	 * removed.
	 */
	private String SomenteNumeros(String text) {
		return text.replaceAll("\\D+", "").trim();
	}

	/**
	 * Returns telNumero with toInsert placed before index posicao; callers always pass a position
	 * inside the number.
	 */
	private String Insert(String telNumero, String toInsert, int posicao) {
		StringBuffer sb = new StringBuffer();
		sb.append(telNumero);
		sb.insert(posicao, toInsert);
		return sb.toString();
	}

	/**
	 * Returns the number with a 9 added, or "" when no rule applies. The last eight digits must
	 * start with 6-9, and their first two must not be 70, 77, 78 or 79. Numbers containing "*" or
	 * starting with 0800, 0300 or 0900 are rejected. Example with DDD "11": "1198765432" has last
	 * eight "98765432", prefix "11" matches, so case 10 gives "11998765432".
	 */
	private String Regras(String telNum) {

		if(telNum.length() >= 8)
			if (telNum.indexOf("*") == -1)
				if ((!telNum.substring((telNum.length() - 8), (telNum.length() - 6))
						.equals("79"))
						&& (!telNum.substring((telNum.length() - 8),
								(telNum.length() - 6)).equals("78"))
						&& (!telNum.substring((telNum.length() - 8),
								(telNum.length() - 6)).equals("77"))
								&& (!telNum.substring((telNum.length() - 8),
										(telNum.length() - 6)).equals("70"))
										&& (!(telNum.substring(0, 4)).equals("0800"))
										&& (!(telNum.substring(0, 4)).equals("0300"))
										&& (!(telNum.substring(0, 4)).equals("0900")))
									if ((telNum.substring((telNum.length() - 8),
											(telNum.length() - 7)).equals("9"))
											|| (telNum.substring(
													(telNum.length() - 8),
													(telNum.length() - 7))
													.equals("8"))
													|| (telNum.substring(
															(telNum.length() - 8),
															(telNum.length() - 7))
															.equals("7"))
															|| (telNum.substring(
																	(telNum.length() - 8),
																	(telNum.length() - 7))
																	.equals("6")))
										switch (telNum.length()) {
										// Local 8-digit number, rewritten only when AreaDDD is
										// set: "98765432" becomes "998765432".
										case 8:
											if (AreaDDD)
												return "9" + telNum;
											break;
										// Area code plus number: the 9 goes right after the
										// two-digit code.
										case 10:
											if ((telNum.substring(0, 2)).equals(DDD))
												return Insert(telNum, "9", 2);
											break;
										// Trunk zero plus area code, e.g. "01198765432" becomes
										// "011998765432".
										case 11:
											if ((telNum.substring(0, 3)).equals("0" + DDD))
												return Insert(telNum, "9", 3);
											break;
										// Country code 55 plus area code gains a leading "+":
										// "551198765432" becomes "+5511998765432". The "9090"
										// prefix is handled only with AreaDDD.
										case 12:
											if ((telNum.substring(0, 4)).equals("55" + DDD))
												return "+" + Insert(telNum, "9", 4);
											else if ((telNum.substring(0, 4)).equals("9090") && AreaDDD)
												return Insert(telNum, "9", 4);
											break;
										// Accepts "550"+DDD, "055"+DDD, or a zero followed by two
										// digits and the area code. The 9 goes after the fifth
										// digit, and a "+" is added only when the number starts
										// with "55".
										case 13:
											if ((telNum.substring(0, 5)).equals("550" + DDD)
													|| (telNum.substring(0, 5)).equals("055" + DDD)
													|| ((telNum.substring(0, 1)).equals("0") && (telNum
															.substring(3, 5)).equals(DDD))) {
												String num = Insert(telNum, "9", 5);
												if ((telNum.substring(0, 2)).equals("55"))
													num = "+" + num;
												return num;
											}
											break;
										// "90", two digits, then the area code; the 9 goes after
										// the sixth digit.
										case 14:
											if ((telNum.substring(0, 2)).equals("90")
													&& (telNum.substring(4, 6)).equals(DDD))
												return Insert(telNum, "9", 6);
											break;
										// Zero, two digits, country code 55, then area code; the 9
										// goes after the seventh digit.
										case 15:
											if (telNum.substring(0, 1).equals("0")
													&& telNum.substring(3, 5).equals("55")
													&& telNum.substring(5, 7).equals(DDD))
												return Insert(telNum, "9", 7);
											break;
										}
		// The empty string is the "not eligible" signal that CarregarContatos checks.
		return "";
	}

	/**
	 * Dismisses the progress dialog before pausing; nulling it makes the later dismiss calls in
	 * the worker callbacks skip it.
	 */
	protected void onPause() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}

		super.onPause();
	}

	/**
	 * On each resume, checks that the backup directory is writable. If not, the user picks "Sim"
	 * to go on without a backup or "Não" to cancel and close.
	 */
	public void onResume() {
		super.onResume();
		if (!StatusSD())
			new AlertDialog.Builder(ListaContatos.this)
			.setTitle("Problemas com o cartão SD")
			.setMessage(msgSD+"\nCaso essa mensagem persista, é recomendável fazer um backup manual dos seus contatos (Contatos->Menu Importar/Exportar)\nDeseja Continuar mesmo assim e atualizar sem backup?")
			.setPositiveButton("Sim", null)
			.setNegativeButton("Não", new DialogInterface.OnClickListener() {
				// Reports RESULT_CANCELED to the caller so it knows nothing was changed.
				public void onClick(DialogInterface dialog, int which) {
					ListaContatos.this.setResult(RESULT_CANCELED);
					ListaContatos.this.finish();
				}
			}).show();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contatos);

		// Cria o diretorio onde fica o arquivo de LOG
		try {
			// A failure here only logs; dirBackup then stays null and later file paths are built
			// from that value.
			dirBackup = this.getExternalFilesDir(null);
		}catch (Exception e) {
			Log.e("NOVODIGITO","Erro ao carregar diretorio do app: "+e.getMessage());
		}
		// The launching intent must carry the "AreaOnze" boolean and the "DDD" string extras.
		AreaDDD = this.getIntent().getExtras().getBoolean("AreaOnze");
		DDD = this.getIntent().getExtras().getString("DDD");
		LogFile = new StringBuilder();

		// Shown before the worker starts; the UI-thread callback or onPause dismisses it.
		pd = ProgressDialog.show(this, "Aguarde", "Listando os contatos...");

		// Provider queries run off the UI thread; only view changes are posted back through
		// runOnUiThread.
		Thread t = new Thread() {
			public void run() {
				contatosCarregados = CarregarContatos();
				adaptador = new ContatoAdapter(ListaContatos.this,
						R.layout.contato_item, contatosCarregados);
				runOnUiThread(new Runnable() {
					public void run() {
						ListView lstContatos = findViewById(R.id.lstContatos);
						lstContatos.setAdapter(adaptador);

						// With no candidates, shows a notice in the main layout and hides the
						// option buttons so nothing can be marked or started.
						if (contatosCarregados.size() == 0) {
							LinearLayout telaPrincipal = ListaContatos.this.findViewById(R.id.LayoutPrincipal); // Select parent layout
							TextView nenhumContato = new TextView(ListaContatos.this);

							//Set text atributes
							nenhumContato.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
							nenhumContato.setText("Nenhum dos seus contatos se encaixa nas regras de atualização!\n\nAperte Voltar para ir ao menu principal");
							nenhumContato.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

							telaPrincipal.addView(nenhumContato);

							LinearLayout botoesInferiores = ListaContatos.this.findViewById(R.id.LayoutOpcoes);
							botoesInferiores.setVisibility(View.INVISIBLE);
						}
						// The null check covers the case where onPause already dismissed the
						// dialog.
						try {
							if (pd != null) {
								pd.dismiss();
								pd = null;
							}
						} catch (Exception e) {
							Log.e("NOVODIGITO",e.getMessage());
						}
						LogFile.append("=======CREATE - CARREGARCONTATOS========");
						LogFile.append(System.getProperty("line.separator"));
						// Opened in append mode so every run adds to the same LOG.txt; the leading
						// "=" and two blank lines separate entries.
						File FileLog = new File(dirBackup+"/LOG.txt");
						try {
							FileLog.createNewFile();
							BufferedWriter bw = new BufferedWriter(new FileWriter(FileLog, true));
							bw.append("=");
							bw.append(LogFile.toString());
							bw.newLine();
							bw.newLine();
							bw.close();
						} catch (IOException e) {
							Log.e("NOVODIGITO",e.getMessage());
						}

					}

				});
			}
		};
		t.start();

		Button btn = findViewById(R.id.btnMarcar);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(ListaContatos.this)
				.setTitle("Marcar")
				.setMessage("Confirma marcar todos?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Sets the flag on every adapter item, then notifyDataSetChanged redraws
						// the rows so their check state matches.
						for (int i = 0; i < adaptador.getCount(); i++)
							adaptador.getItem(i)
							.SetMarcado(true);
						adaptador.notifyDataSetChanged();
					}
				}).setNegativeButton("Não", null).show();
			}
		});

		btn = findViewById(R.id.btnDesmarcar);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(ListaContatos.this)
				.setTitle("Desmarcar")
				.setMessage("Confirma desmarcar todos?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						for (int i = 0; i < adaptador.getCount(); i++)
							adaptador.getItem(i)
							.SetMarcado(false);
						adaptador.notifyDataSetChanged();
					}
				}).setNegativeButton("Não", null).show();
			}
		});

		btn = findViewById(R.id.btnInicar);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(ListaContatos.this)
				.setTitle("Novo Dígito")
				.setMessage("Iniciar agora a alteração?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// The last two arguments make the dialog indeterminate and not cancelable,
						// so the user cannot dismiss it while Executar runs.
						pd = ProgressDialog.show(ListaContatos.this, "Aguarde",
				    			"Atualizando os contatos...", true, false);
						Thread t = new Thread() { 
							public void run() {
								Executar();
							}
						};
						t.start();   
					}
				}).setNegativeButton("Não", null).show();
			}
		});
		carregarAds();
	}
	
	/**
	 * Loads a banner ad into the layout's AdView with a default request.
	 */
	private void carregarAds() {
        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

	/**
	 * Runs on a worker thread: backup first, then one provider update per marked entry, then log,
	 * result and finish.
	 */
	private void Executar() {
		String backup = "";
		// Usa o primeiro arquivo se todos os 50 ja existirem
		int index = 1;

		LogFile.append("Concatenando a String de backup");
		LogFile.append(System.getProperty("line.separator"));
		//id do contato|id do telefone@telefone$S/N\r\n
		for (int i = 0; i < contatosCarregados.size(); i++) {
			if (contatosCarregados.get(i).isMarcado()) {
				backup=backup+contatosCarregados.get(i).GetID()
						+"|"+contatosCarregados.get(i).GetIDTelefone()
						+"@"+contatosCarregados.get(i).GetTelefoneOriginal()
						+"$"+(contatosCarregados.get(i).isSIM()?"S":"N")
								+"\r\n";
			}
		}
		LogFile.append("Pegando próximo arquivo de backup");
		LogFile.append(System.getProperty("line.separator"));
		// Picks the lowest N from 1 to 50 with no bkpN.txt; if all fifty exist, index stays 1 and
		// the append below adds to bkp1.txt.
		for (int i = 1; i <= 50; i++) {
			if (!(new File(dirBackup+"/bkp"+Integer.toString(i)+".txt").exists())) {
				index = i;
				break;
			}
		}
		LogFile.append("Criando o arquivo");
		LogFile.append(System.getProperty("line.separator"));
		File FileBkp = new File(dirBackup+"/bkp"+Integer.toString(index)+".txt");
		try {
			FileBkp.createNewFile();
			BufferedWriter bw = new BufferedWriter(new FileWriter(FileBkp, true));
			bw.append(backup);
			bw.close();
		} catch (IOException e) {
			Log.e("NOVODIGITO",e.getMessage());
		}
		// Each marked entry gets its own batch, so a failure is logged and the loop moves on to
		// the next entry.
		for (int i = 0; i < contatosCarregados.size(); i++) {
			if (contatosCarregados.get(i).isMarcado()) {
				try {
					LogFile.append("Efetuando a atualização");
					LogFile.append(System.getProperty("line.separator"));


					ContentResolver cr = getContentResolver();

					ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();

					// Matches the single data row by both contact id and phone row id, so other
					// numbers of the same contact keep their values.
					String where = ContactsContract.Data.CONTACT_ID
							+ " = ?" + " AND " + ContactsContract.CommonDataKinds.Phone._ID
							+ " = ?";
					String params[] = new String[]{Integer.toString(contatosCarregados.get(i).GetID()), Integer.toString(contatosCarregados.get(i).GetIDTelefone())};
					cpo.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(where, params)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contatosCarregados.get(i).GetNovoTelefone()).build());                            

					cr.applyBatch(ContactsContract.AUTHORITY, cpo);
				}catch (RemoteException e) {
					Log.e("NOVODIGITO","REMOTE:"+e.getMessage());
					LogFile.append("ERRO1: "+e.getMessage());
					LogFile.append(System.getProperty("line.separator"));
				}catch (OperationApplicationException e) {
					Log.e("NOVODIGITO","Operation Application:"+e.getMessage());
					LogFile.append("ERRO2: "+e.getMessage());
					LogFile.append(System.getProperty("line.separator"));
				}catch (Exception e) {
					Log.e("NOVODIGITO",e.getMessage());
					LogFile.append("ERRO3: "+e.getMessage());
					LogFile.append(System.getProperty("line.separator"));
				}
				LogFile.append("Cod. Contato: "+contatosCarregados.get(i).GetID());
				LogFile.append(System.getProperty("line.separator"));

				if(contatosCarregados.get(i).isSIM()) {
					LogFile.append("Contato está no SIM");
					LogFile.append(System.getProperty("line.separator"));
				}
				else{
					LogFile.append("Contato NãO ESTÁ NO SIM");
					LogFile.append(System.getProperty("line.separator"));
				}
				// Tried for every marked entry whatever isSIM says. The SIM provider finds the
				// entry by its old name and original number, then writes the new number.
				try
				{
					LogFile.append("Preparando para atualizar no chip");
					LogFile.append(System.getProperty("line.separator"));

					ContentValues cv = new ContentValues();
					cv.put("tag", contatosCarregados.get(i).GetNome()); 
					cv.put("number", contatosCarregados.get(i).GetTelefoneOriginal());
					cv.put("newTag", contatosCarregados.get(i).GetNome());
					cv.put("newNumber", contatosCarregados.get(i).GetNovoTelefone());

					LogFile.append("Update será executado");
					LogFile.append(System.getProperty("line.separator"));
					LogFile.append(cv.toString());
					LogFile.append(System.getProperty("line.separator"));

					getContentResolver().update(Uri.parse("content://icc/adn"), cv, null,null);
					getContentResolver().notifyChange(Uri.parse("content://icc/adn"), null);

					LogFile.append("Update executado!");
					LogFile.append(System.getProperty("line.separator"));

				}catch (Exception e) {
					Log.e("NOVODIGITO","Erro ao alterar direto no SIM: "+e.getMessage());
					LogFile.append("ERRO AO ATUALIZAR CHIP: "+e.getMessage());
					LogFile.append(System.getProperty("line.separator"));
				}
			}
		}
		// The catch keeps a dismissal failure from stopping the log write and the finish below.
		try {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
		} catch (Exception e) {
			Log.e("NOVODIGITO",e.getMessage());
		}
		LogFile.append("=======EXECUTAR SALVANDO========");
		LogFile.append(System.getProperty("line.separator"));
		File FileLog = new File(dirBackup+"/LOG.txt");
		try {
			FileLog.createNewFile();
			BufferedWriter bw = new BufferedWriter(new FileWriter(FileLog, true));
			bw.append("=");
			bw.append(LogFile.toString());
			bw.newLine();
			bw.newLine();
			bw.close();
		} catch (IOException e) {
			Log.e("NOVODIGITO",e.getMessage());
		}
		// RESULT_FIRST_USER tells the caller the update step ran, even if some entries logged
		// errors.
		setResult(RESULT_FIRST_USER);
		this.finish();
	}


	/**
	 * Only records the text for the onResume dialog; duracao is ignored.
	 */
	private void Mensagem(String msg, int duracao) {
		msgSD = msg;
	}

	/**
	 * Probes write access by creating temp.txt. An existing file still counts as success, because
	 * only an exception means failure.
	 */
	private Boolean StatusSD() {
		try {
			File FileBkp = new File(dirBackup+"/temp.txt");
			FileBkp.createNewFile();
			return true;
		}catch (Exception e) {
			Mensagem("Não foi possível acessar o cartão SD para backup!",1);
			return false;
		}
	}

	/**
	 * Returns one Contato per phone row that Regras would rewrite, with raw contacts ordered by
	 * display name.
	 */
	public List<Contato> CarregarContatos() {
		List<Contato> lista = new ArrayList<Contato>();
		Uri uriContato = ContactsContract.RawContacts.CONTENT_URI;
		// Consulta os contatos do chip
		try {
			Cursor cChip;
			LogFile.append("CarregarContatos - Carregar ContentResolver");
			LogFile.append(System.getProperty("line.separator"));
			// Queries the SIM provider only to log whether it is reachable; the rows are never
			// read.
			cChip = getContentResolver().query(Uri.parse("content://icc/adn"),
					null, null, null, null);
			cChip.close();
		}catch (Exception e) {
			LogFile.append("CarregarContatos - chip Erro:"+e.getMessage());
			LogFile.append(System.getProperty("line.separator"));
		}
		Uri uriTelefones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

		String[] projectionContato = { ContactsContract.RawContacts.CONTACT_ID,
				ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
				ContactsContract.RawContacts.ACCOUNT_NAME,
				ContactsContract.RawContacts.ACCOUNT_TYPE };

		String[] projectionTelefone = {
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone._ID };

		// This query is not inside a try block, so a failure here propagates to the loading
		// thread.
		Cursor cContatos = getContentResolver().query(uriContato, projectionContato,
				null, null, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY);

		LogFile.append("cContatos:"+String.valueOf(cContatos.getCount()));
		LogFile.append(System.getProperty("line.separator"));

		// For each raw contact, fetches its phone rows by contact id and runs each stripped number
		// through Regras.
		while (cContatos.moveToNext()) {
			Cursor cTelefones=null;
			try {
				cTelefones = getContentResolver().query(uriTelefones,
						projectionTelefone, ContactsContract.RawContacts.CONTACT_ID
						+ " = "
						+ cContatos.getString(cContatos
								.getColumnIndexOrThrow(ContactsContract.RawContacts.CONTACT_ID)),
								null, null);
				LogFile.append("cTelefones:"+String.valueOf(cTelefones.getCount()));
				LogFile.append(System.getProperty("line.separator"));

				while (cTelefones.moveToNext()) {

					String telefone = SomenteNumeros(cTelefones
							.getString(cTelefones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
					String novoTelefone = Regras(telefone);

					if (!novoTelefone.equals("")) {
						Contato contato = new Contato();
						contato.SetNome(cContatos.getString(cContatos
								.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY)));
						//Adiciona o id do contato
						contato.SetID(cContatos.getInt(cContatos
								.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID)));
						//Adiciona o telefone somente com numeros e o id do telefone
						contato.SetTelefone(telefone, cTelefones.getInt(cTelefones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
						//Adiciona o novo telefone
						contato.SetNovoTelefone(novoTelefone);
						try{
						// The raw number is kept as the original, for the backup file and the SIM
						// match; both this path and the catch set the SIM flag to true.
						contato.SetTelefoneOriginal(cTelefones.getString(cTelefones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
						contato.SetSIM(true);
						LogFile.append("Carregar"+cContatos.getString(cContatos
								.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY))
						+"Contatos - Account_TYPE:"+cContatos.getString((cContatos
								.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE))));
						LogFile.append(System.getProperty("line.separator"));
						}catch (Exception e) {
							contato.SetSIM(true);
							Log.e("NOVODIGITO","Erro ao atribuir contato.SetSim: "+e.getMessage());
							LogFile.append("Erro ao atribuir contato.SetSim: "+e.getMessage());
							LogFile.append(System.getProperty("line.separator"));
						}
						
						try{
						LogFile.append("2Carregar"+cContatos.getString(cContatos
								.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY))
						+"Contatos - Account_TYPE:"+cContatos.getString((cContatos
								.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE))));
						LogFile.append(System.getProperty("line.separator"));
						LogFile.append("Account_name: "+cContatos.getString(cContatos.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_NAME)));
						
						
					    }catch (Exception e) {
					    	LogFile.append("Erro ao executar account name e type "+e.getMessage());
							LogFile.append(System.getProperty("line.separator"));
					    }
					    						
						// Added only after the logging attempts, so a failure while reading the
						// account columns does not drop the entry.
						lista.add(contato);
					}
					else {
						LogFile.append("Contato não entrou na lista "+telefone);
						LogFile.append(System.getProperty("line.separator"));
					}
				}
				cTelefones.close();
			} catch (Exception e) {
				if(cTelefones!=null && !cTelefones.isClosed())
					cTelefones.close();
				LogFile.append("Erro CarregarContatos() - "+e.getMessage());
				LogFile.append(System.getProperty("line.separator"));
			}
		}
		cContatos.close();
		return lista;
	}
}
