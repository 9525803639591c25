package br.com.midalix.janusvendas;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class gerenciaUID {

    public static String erro = "";

    public static boolean verificarUID(Context cnt){

        try {

            pub.tiposerv = "R";
            pub.config.servremoto = "https://www.appserver.example/mysql";

            final String sNomeArquivo = "UID";

            // Pega o UID do arquivo
            SharedPreferences preferencias = cnt.getSharedPreferences(sNomeArquivo, Context.MODE_PRIVATE);
            String sUID = preferencias.getString("uid","");

            // Caso esteja vazio, cria o UID e adiciona ao arquivo
            if(sUID.isEmpty()) {

                // Cria o UID
                UUID id = UUID.randomUUID();
                sUID = id.toString();

                // Edita o arquivo de preferencias adiciona o UID
                SharedPreferences.Editor editor = preferencias.edit();
                editor.putString("uid", sUID);
                editor.apply();

                // Insere o dispositivo no banco para ser aprovado
                if (!Api.APIExec("INSERT INTO janustec_admin.liberarapp (UID, Liberado) VALUES ('" + sUID + "', 0)")) {
                    erro = Api.merro;
                }

                erro = "App precisa ser liberada...";
                pub.tiposerv = "L";
                pub.config.servremoto = "";
                return false;

            }

            // Pega o registro do banco de dados pelo UID
            Sql SQL = new Sql("SELECT * FROM janustec_admin.liberarapp WHERE UID = '" + sUID + "'");

            // Caso não tenha retornado com sucesso
            if (!SQL.OK()){

                erro = SQL.Erro();
                pub.tiposerv = "L";
                pub.config.servremoto = "";
                return false;

            }

            // Caso nao encontre o UID no banco de dados, substitui no arquivo por um novo
            if(SQL.Vazio()){

                // Cria o UID novamente
                UUID id = UUID.randomUUID();
                sUID = id.toString();

                // Edita o arquivo de preferencias adiciona o UID
                SharedPreferences.Editor editor = preferencias.edit();
                editor.putString("uid", sUID);
                editor.apply();

                // Insere o dispositivo no banco para ser aprovado
                if (!Api.APIExec("INSERT INTO janustec_admin.liberarapp (UID, Liberado) VALUES ('" + sUID + "', 0)")) {
                    erro = Api.merro;
                }

                erro = "App precisa ser liberada...";
                pub.tiposerv = "L";
                pub.config.servremoto = "";
                return false;

            }

            // Caso n tenha encontrado o UID no banco
            if (SQL.Tam() < 1) {

                UUID id = UUID.randomUUID();
                sUID = id.toString();

                // Edita o arquivo de preferencias adiciona o UID
                SharedPreferences.Editor editor = preferencias.edit();
                editor.putString("uid", sUID);
                editor.apply();

                // Adiciona a nova chave no banco de dados
                if (!Api.APIExec("INSERT INTO janustec_admin.liberarapp (UID, Liberado) VALUES ('" + sUID + "', 0)")) {
                    erro = Api.merro;
                }

                erro = "App precisa ser liberada...";
                pub.tiposerv = "L";
                pub.config.servremoto = "";
                return false;
            }

            // Verifica se o dispositivo foi liberado ou não

            // Posiciona no primeiro registro (caso venha mais um registro só pega o primeiro)
            SQL.Prx(0);

            try {
                // Caso retorne um númerico
                if (SQL.Inteiro("Liberado") == 0){
                    erro = "App precisa ser liberada...";
                    pub.tiposerv = "L";
                    pub.config.servremoto = "";
                    return false;
                }
            } catch (Exception err) {
                // Caso retorne um booleano
                if(!SQL.SimNao("Liberado")){
                    erro = "App precisa ser liberada...";
                    pub.tiposerv = "L";
                    pub.config.servremoto = "";
                    return false;
                }
            }

            pub.tiposerv = "L";
            pub.config.servremoto = "";
            return true;

        }catch (Exception err) {
            erro = err.getMessage();
            pub.config.servremoto = pub.config.servremoto;
            pub.tiposerv = pub.tiposerv;
            return false;
        }

    }

}
