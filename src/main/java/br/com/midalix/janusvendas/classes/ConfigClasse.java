package br.com.midalix.janusvendas.classes;

// Classe para manipular as configurações de operação do sistema
// de acordo com a conveniência da empresa usuária.
// Os valores iniciais são tidos "por default".

public class ConfigClasse {
    /**
     * Plain holder with no storage of its own. A new instance carries the defaults below until
     * other code overwrites them.
     */
    public String servlocal = "";       // WiFi Server:Porta
    public String servremoto = "";      // DNS|IP Server:Porta
    public String localddns = "";       // L se local, R se remoto, vazio se externo.
    public int vendedor = 0;            // Código do vendedor em uso no APP
    public int rota = 0;                // Rota utilizada pelo APP
    public int filial = 0;              // Filial utilizada pelo APP
    public int grupo = 0;               // Grupo de preços em uso
    /**
     * Paired with pedirvencimento: when that is false, the single installment falls due this many
     * days ahead.
     */
    public int diasprazo = 30;          // Dias para lançamento da parcela única (default).
    public boolean pedirsenha = false;  // True obriga a solicitar senha de entrada no APP
    public boolean precoatacado = false; // True significa que a empresa utiliza tabela de preços diferentes (Atacado/Varejo)
    /**
     * false selects the 80mm layout.
     */
    public boolean imp58mm = false;      // Usada impressora de cupons de 58mm (True) ou 80mm (false).
    public boolean estoquezero = true; // Venda com estoque zero permitida (true) ou não (false)
    public boolean clientesvendedor = false; // Apenas clientes do vendedor (true) ou todos (false).
    public boolean vendamontada = false; // Venda montada (true) ou não (false).
    public boolean pedirassinatura = false; // True pede assinatura do receptor nas telas de entrega.
    public boolean naogerarfinanceiro = false; // Não gera documento financeiro (true) ou gera (false)
    public boolean umaparcela = false; // Parcela única (true) ou não (false)
    public boolean enviarautomatico = false; // Sistema envia automaticamente os registros (Modo Expresso)
    public boolean pedirvencimento = false; // .T. se o sistema pede vencimento prévio da parcela; .F. se usa o prazo padrão
    public boolean mostracusto = false;     // Sistema mostra Custo do Produto se .T., omite se .F.
    public boolean liberarpreco = false;    // Libera campo preço em tela de venda para alteração se .T., bloqueia se .F.
    /**
     * The three printer flags are independent booleans. impressora holds a name, an IP or a MAC,
     * depending on which kind was chosen.
     */
    public boolean impressoratcp = false;    // Sistema solicita impressora TCP/IP se .T., omite se .F.
    public boolean impressorausb = false;    // Sistema solicita impressora USB se .T., omite se .F.
    public boolean impressorablue = false;    // Sistema solicita impressora Bluetooth se .T., omite se .F.
    public String impressora = "";       // Nome / IP / MAC da impressora selecionada
    public int bancoboleto = 0;       // Banco emissor do boleto de cobrança
    /**
     * Defaults to true, so boletos are in homologation mode until this is set to false.
     */
    public boolean homologacao = true;    // Boleto de homologação (.T.) ou boleto real cobrando.
    public double acrescimo = 0.0;        // Acréscimo máximo permitido no preço de venda.
    public boolean selecionapreco = false;   // Sistema indica a tabela de preços para o cliente (.T.) ou pede antes (.F.)
    public boolean estoquezerosoconsulta = false; // Itens com estoque zero apenas para consulta (.T.)
    public boolean limitardesconto = false;  // Limita o desconto no preço de venda (.T.)
    public boolean visibilidade = false;
    public boolean limitaraumento = false; // Limita o aumento do preço de venda (.T.)
}
