/*
 * Creates or edits one client record, keyed by the shared pub.cliente code: zero means a new
 * client, and any other value loads that record into the form. Two lookups can prefill fields
 * before saving. A long press on the CNPJ field needs the typed UF, and the CEP button queries by
 * postal code; both overwrite a field only when the answer for it is non-empty. Gravar checks the
 * price type, builds a ClienteClasse from the form and either inserts it under a new code or
 * updates the existing one. The screen closes only when that succeeds.
 */
package br.com.midalix.janusvendas;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.classes.ClienteClasse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AIncCliente extends AppCompatActivity {

   private TextView tid;
   private EditText eCliNome;
   private EditText eCliFantasia;
   private EditText eCliCNPJ;
   private EditText eCliIE;
   private EditText eCliLogradouro;
   private EditText eCliCEP;
   private EditText eCliNumero;
   private EditText eCliCompl;
   private EditText eCliBairro;
   private EditText eCliCidade;
   private EditText eCliUF;
   private EditText eCliIBGE;
   private EditText eCliFone1;
   private EditText eCliFone2;
   private EditText eCliEmail;
   private EditText eCliPreco;
   private Button bGravar;
   private Button bContas;
   private Button bCEP;

   /**
    * Last CEP typed when the lookup button was pressed; written and read only inside that handler.
    */
   private String cep = "";
   /**
    * Scratch string shared by every handler and by Gravar; each step overwrites it before reading,
    * so no value carries meaning from one call to the next.
    */
   private String textoAtual = "";

   /**
    * Holds the loaded record's novo flag so an update writes it back unchanged; stays false for a
    * new client, which Gravar marks novo itself.
    */
   private boolean novo = false;


   @Override
   protected void onCreate( Bundle savedInstanceState) {
      super.onCreate( savedInstanceState );

      setContentView( R.layout.linccliente );
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

      tid = findViewById( R.id.tIdCliente );

      // The header shows the code through a six-digit zero pattern; for a new client pub.cliente
      // is 0.
      textoAtual = "Cliente " + GerarBoleto.format( pub.cliente, "000000" );

      tid.setText( textoAtual );

      eCliNome = findViewById( R.id.eCliNome );
      eCliFantasia = findViewById( R.id.eCliFantasia );
      eCliCNPJ = findViewById( R.id.eCliCNPJ );

      // Pressionar o CNPJ consulta o cadastro e preenche os campos
      eCliCNPJ.setOnLongClickListener( new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View view) {
            textoAtual = eCliCNPJ.getText().toString();
            // With an empty CNPJ there is nothing to query, and returning false leaves the long
            // press unconsumed.
            if ( textoAtual.isEmpty() ) {
               return false;
            }
            // eCliUF is assigned later in onCreate, but this runs only on a long press after
            // onCreate has finished, so the field is set by then.
            String UFConsultar = eCliUF.getText().toString();
            if ( UFConsultar.isEmpty() ) {
               pub.Aviso( AIncCliente.this, "A UF do CNPJ precisa ser informada..." );
               return false;
            }
            // A null result means the call failed, and Api.merro holds the message to show.
            JSONObject dados = Api.ConsultarCNPJ( AIncCliente.this, textoAtual, UFConsultar );
            if ( dados == null ) {
               pub.Aviso( AIncCliente.this, Api.merro );
               return false;
            }

            try {
               // Walks the envelope down to infCons; any missing key throws JSONException, which
               // the catch turns into a notice.
               JSONObject env = dados.getJSONObject( "env:Envelope" );
               JSONObject body = env.getJSONObject( "env:Body" );
               JSONObject nf = body.getJSONObject( "nfeResultMsg" );
               JSONObject cc = nf.getJSONObject( "retConsCad" );
               JSONObject infcons = cc.getJSONObject( "infCons" );
               // With several infCad entries only the last one is used; with none, the form stays
               // untouched.
               int qinfcons = infcons.getJSONArray( "infCad" ).length();
               if ( qinfcons > 0 ) {
                  JSONArray info = infcons.getJSONArray( "infCad" );
                  JSONObject dado = info.getJSONObject( qinfcons - 1 );
                  textoAtual = dado.getString( "xNome" );
                  // Each value replaces its field only when non-empty, so known data is not
                  // blanked; a missing key stops the chain there and leaves the fields already
                  // filled.
                  if ( !textoAtual.isEmpty() ) {
                     eCliNome.setText( textoAtual );
                  }
                  textoAtual = dado.getString( "IE" );
                  if ( !textoAtual.isEmpty() ) {
                     eCliIE.setText( textoAtual );
                  }
                  JSONObject ender = dado.getJSONObject( "ender" );
                  textoAtual = ender.getString( "xLgr" );
                  if ( !textoAtual.isEmpty() ) {
                     eCliLogradouro.setText( textoAtual );
                  }
                  textoAtual = ender.getString( "nro" );
                  if ( !textoAtual.isEmpty() ) {
                     eCliNumero.setText( textoAtual );
                  }
                  textoAtual = ender.getString( "xBairro" );
                  if ( !textoAtual.isEmpty() ) {
                     eCliBairro.setText( textoAtual );
                  }
                  textoAtual = ender.getString( "xMun" );
                  if ( !textoAtual.isEmpty() ) {
                     eCliCidade.setText( textoAtual );
                  }
                  textoAtual = ender.getString( "CEP" );
                  if ( !textoAtual.isEmpty() ) {
                     eCliCEP.setText( textoAtual );
                  }
                  textoAtual = ender.getString( "cMun" );
                  if ( !textoAtual.isEmpty() ) {
                     eCliIBGE.setText( textoAtual );
                  }
               }
            } catch( Exception e ) {
               pub.Aviso( AIncCliente.this, e.getMessage() );
            }
            // Returns false on success too, so the system still handles the long press as usual.
            return false;
         }
      });

      eCliIE = findViewById( R.id.eCliIE );
      eCliLogradouro = findViewById( R.id.eCliEndereco );
      eCliCEP = findViewById( R.id.eCliCEP );
      // CEP and IBGE start at "0" because Gravar parses them with Integer.parseInt; if the user
      // leaves either empty or non-numeric, Gravar ends in its catch and nothing is saved.
      eCliCEP.setText( "0" );
      eCliNumero = findViewById( R.id.eCliNumero );
      eCliCompl = findViewById( R.id.eCliCompl );
      eCliBairro = findViewById( R.id.eCliBairro );
      eCliCidade = findViewById( R.id.eCliCidade );
      eCliUF = findViewById( R.id.eCliUF );
      eCliIBGE = findViewById( R.id.eCliIBGE );
      eCliIBGE.setText( "0" );
      eCliFone1 = findViewById( R.id.eCliFone1 );
      eCliFone2 = findViewById( R.id.eCliFone2 );
      eCliEmail = findViewById( R.id.eCliEMail );
      eCliPreco = findViewById( R.id.eCliPreco );
      // The price type defaults to V, one of the three values Gravar accepts.
      eCliPreco.setText( "V" );

      // On the editing path, ler marks a missing code by setting cliente to -1, and the screen
      // then closes.
      if ( pub.cliente != 0 ) {
         ClienteClasse cliente = new ClienteClasse();
         cliente.ler( this, pub.cliente );
         if ( cliente.cliente == -1 ) {
            pub.Aviso(this, "Cliente n\u00e3o encontrado...");
            finish();
            return;
         }
         eCliNome.setText( cliente.nome );
         eCliFantasia.setText( cliente.fantasia );
         eCliCNPJ.setText( cliente.cnpj );
         eCliIE.setText( cliente.ie );
         eCliLogradouro.setText( cliente.logradouro );
         // The numeric CEP and IBGE code are shown through zero patterns of eight and seven
         // digits.
         eCliCEP.setText( GerarBoleto.format( cliente.cep, "00000000" ) );
         eCliNumero.setText( cliente.numero );
         eCliCompl.setText( cliente.complemento );
         eCliBairro.setText( cliente.bairro );
         eCliCidade.setText( cliente.cidade );
         eCliUF.setText( cliente.uf );
         eCliIBGE.setText( GerarBoleto.format( cliente.codibge, "0000000" ) );
         eCliFone1.setText( cliente.fone1 );
         eCliFone2.setText( cliente.fone2 );
         eCliEmail.setText( cliente.email );
         eCliPreco.setText( cliente.preco );
         novo = cliente.novo;
         // Account selection is wired only when editing an existing client; for a new one this
         // button gets no listener.
         bContas = findViewById( R.id.bINCContas );
         bContas.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent = new Intent( AIncCliente.this, ASelConta.class );
               // onActivityResult below only calls super, so nothing here reacts to request code
               // 11.
               startActivityForResult( intent, 11 );
               finish();
            }
         });
      }

      bGravar = findViewById( R.id.bGravarCli );
      bGravar.setOnClickListener( new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The screen closes only after a successful save; on failure Gravar has already shown
            // the reason and the form stays open for correction.
            if ( !Gravar() ) {
               return;
            }
            finish();
         }
      });

      bCEP = findViewById( R.id.bCliPesqCEP );
      bCEP.setOnClickListener( new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The text is sent as typed, and a null answer shows Api.merro. Fields are filled only
            // where the answer is non-empty, and this lookup can also set UF and the IBGE code.
            cep = eCliCEP.getText().toString();
            JSONObject dados = Api.ConsultarCEP( cep );
            if ( dados == null ) {
               pub.Aviso( AIncCliente.this, Api.merro );
               return;
            }
            try {
               textoAtual = dados.getString( "Logr" );
               if ( !textoAtual.isEmpty() ) {
                  eCliLogradouro.setText( textoAtual );
               }
               textoAtual = dados.getString( "Bairro" );
               if ( !textoAtual.isEmpty() ) {
                  eCliBairro.setText( textoAtual );
               }
               textoAtual = dados.getString( "Cidade" );
               if ( !textoAtual.isEmpty() ) {
                  eCliCidade.setText( textoAtual );
               }
               textoAtual = dados.getString( "UF" );
               if ( !textoAtual.isEmpty() ) {
                  eCliUF.setText( textoAtual );
               }
               textoAtual = dados.getString( "CodMun" );
               if ( !textoAtual.isEmpty() ) {
                  eCliIBGE.setText( textoAtual );
               }
            } catch( Exception e ) {
               pub.Aviso( AIncCliente.this, e.getMessage() );
            }
         }
      });
   }


   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
      super.onActivityResult( requestCode, resultCode, data );
   }

   /**
    * Validates, builds and stores the client, returning true only when the insert or update
    * succeeded. Any exception, such as a non-numeric CEP or IBGE field, is shown as a notice and
    * yields false.
    */
   private boolean Gravar() {

      try {

         // The check ignores case, so "a" becomes A and passes; an empty value or any other letter
         // is rejected before anything is built.
         textoAtual = eCliPreco.getText().toString().toUpperCase();
         if ( textoAtual.isEmpty() || !(textoAtual.equals( "A" ) || textoAtual.equals( "V" ) || textoAtual.equals( "F" )) ) {
            pub.Aviso( this, "O Tipo Pre\u00e7o deve ser A, V ou F..." );
            return false;
         }


         ClienteClasse cliente = new ClienteClasse();
         cliente.cliente = pub.cliente;
         // Limits passed to Cortar are 50 for name, trade name, street and city, 30 for IE,
         // complement and district, 14 for CNPJ, 2 for UF and 1 for price. Name and address fields
         // are upper-cased, while CNPJ, IE, phones and e-mail are kept as typed.
         cliente.nome = Funcoes.Cortar( eCliNome, 50 ).toUpperCase();
         cliente.fantasia = Funcoes.Cortar( eCliFantasia, 50 ).toUpperCase();
         cliente.cnpj = Funcoes.Cortar( eCliCNPJ, 14 );
         cliente.ie = Funcoes.Cortar( eCliIE, 30 );
         cliente.cep = Integer.parseInt( eCliCEP.getText().toString() );
         cliente.logradouro = Funcoes.Cortar( eCliLogradouro, 50 ).toUpperCase();
         cliente.numero = Funcoes.Cortar( eCliNumero, 10 ).toUpperCase();
         cliente.complemento = Funcoes.Cortar( eCliCompl, 30 ).toUpperCase();
         cliente.bairro = Funcoes.Cortar( eCliBairro, 30 ).toUpperCase();
         cliente.cidade = Funcoes.Cortar( eCliCidade, 50 ).toUpperCase();
         cliente.uf = Funcoes.Cortar( eCliUF, 2 ).toUpperCase();
         cliente.codibge = Integer.parseInt( eCliIBGE.getText().toString() );
         cliente.fone1 = Funcoes.Cortar( eCliFone1, 15 );
         cliente.fone2 = Funcoes.Cortar( eCliFone2, 15 );
         cliente.email = Funcoes.Cortar( eCliEmail, 100 );
         cliente.preco = Funcoes.Cortar( eCliPreco, 1 ).toUpperCase();
         // pagtos is always stored empty from this screen.
         cliente.pagtos = "";

         // A new client gets its code from ProximoCodigo before incluir and is marked novo and not
         // atual. When automatic sending is configured, clients are sent right after a successful
         // insert.
         if ( pub.cliente == 0 ) {
            cliente.novo = true;
            cliente.atual = false;
            cliente.cliente = cliente.ProximoCodigo( this );
            if ( !cliente.incluir( this ) ) {
               pub.Aviso( this, "Erro ao incluir cliente - " + pub.gerro );
               return false;
            }
            if ( pub.config.enviarautomatico ) {
               Envios.EnviarClientes( this );
            }
         } else {
            // An existing client is marked atual and keeps the novo flag it was loaded with; on
            // failure the notice appends pub.gerro.
            cliente.novo = novo;
            cliente.atual = true;
            if ( !cliente.atualizar( this ) ) {
               pub.Aviso( this, "Erro ao atualizar cliente - " + pub.gerro );
               return false;
            }
         }
      } catch( Exception e ) {
         pub.Aviso( this, e.getMessage() );
         return false;
      }
      return true;
   }
}
