package br.com.midalix.janusvendas;

public final class R {

    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131034897;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165350;
        public static int ic_launcher_foreground = 2131165351;

        private drawable() {
        }
    }

    public static final class id {
        public static int ErroCompl = 2131230724;
        public static int aSQLRow = 2131230735;
        public static int assinatura = 2131230807;
        public static int bAltParGravar = 2131230814;
        public static int bAltServidor = 2131230815;
        public static int bAssGravar = 2131230816;
        public static int bBackup = 2131230817;
        public static int bCfgLeVendedor = 2131230818;
        public static int bCliPesqCEP = 2131230819;
        public static int bClientes = 2131230820;
        public static int bComunica = 2131230821;
        public static int bConectarImpressora = 2131230822;
        public static int bConfig = 2131230823;
        public static int bEClientes = 2131230824;
        public static int bEEmpenhos = 2131230825;
        public static int bERecebidos = 2131230826;
        public static int bEVendas = 2131230827;
        public static int bEVisCompra = 2131230828;
        public static int bEVisGravar = 2131230829;
        public static int bEVisTroca = 2131230830;
        public static int bEVisVenda = 2131230831;
        public static int bEnviarWhats = 2131230832;
        public static int bFNoGravar = 2131230833;
        public static int bFim = 2131230834;
        public static int bGravarCli = 2131230835;
        public static int bGravarConfigs = 2131230836;
        public static int bIClientes = 2131230837;
        public static int bIContas = 2131230838;
        public static int bIEmpresa = 2131230839;
        public static int bINCContas = 2131230840;
        public static int bIProdutos = 2131230841;
        public static int bIncCliente = 2131230842;
        public static int bIntGravar = 2131230843;
        public static int bIntIncluir = 2131230844;
        public static int bLanDesc = 2131230845;
        public static int bLanGravar = 2131230846;
        public static int bLocCliente = 2131230847;
        public static int bPagCancelar = 2131230848;
        public static int bPagRegistrar = 2131230849;
        public static int bParcelaCancelar = 2131230850;
        public static int bParcelaGravar = 2131230851;
        public static int bParcelaPrimeira = 2131230852;
        public static int bParcelarGerar = 2131230853;
        public static int bPgtGravar = 2131230854;
        public static int bPgtSelCarteira = 2131230855;
        public static int bProFiltrar = 2131230856;
        public static int bProSair = 2131230857;
        public static int bProdutos = 2131230858;
        public static int bReaFiltrar = 2131230859;
        public static int bRecCarteira = 2131230860;
        public static int bRecReceber = 2131230861;
        public static int bSCTReceber = 2131230862;
        public static int bSQL = 2131230863;
        public static int bSQLExec = 2131230864;
        public static int bSQLNext = 2131230865;
        public static int bSQLPrev = 2131230866;
        public static int bSVisIncluir = 2131230867;
        public static int bSelConsumidor = 2131230868;
        public static int bVASOK = 2131230869;
        public static int bVenCancelar = 2131230870;
        public static int bVenCliente = 2131230871;
        public static int bVenDesconto = 2131230872;
        public static int bVenGravar = 2131230873;
        public static int bVenLancar = 2131230874;
        public static int bVenPagtos = 2131230875;
        public static int bVenTotal = 2131230876;
        public static int bVendas = 2131230877;
        public static int bVerVendas = 2131230878;
        public static int bVisita = 2131230879;
        public static int button = 2131230892;
        public static int button2 = 2131230893;
        public static int cEmitirHomologacao = 2131230895;
        public static int cFiltrarUsarData = 2131230896;
        public static int cImpressora58 = 2131230897;
        public static int cImpressoraBlue = 2131230898;
        public static int cImpressoraRede = 2131230899;
        public static int cImpressoraUSB = 2131230900;
        public static int cProSubstituido = 2131230901;
        public static int eAltParData = 2131230970;
        public static int eAltParValor = 2131230971;
        public static int eCliBairro = 2131230972;
        public static int eCliCEP = 2131230973;
        public static int eCliCNPJ = 2131230974;
        public static int eCliCidade = 2131230975;
        public static int eCliCompl = 2131230976;
        public static int eCliEMail = 2131230977;
        public static int eCliEndereco = 2131230978;
        public static int eCliFantasia = 2131230979;
        public static int eCliFone1 = 2131230980;
        public static int eCliFone2 = 2131230981;
        public static int eCliIBGE = 2131230982;
        public static int eCliIE = 2131230983;
        public static int eCliNome = 2131230984;
        public static int eCliNumero = 2131230985;
        public static int eCliPreco = 2131230986;
        public static int eCliUF = 2131230987;
        public static int eEVisComprou = 2131230988;
        public static int eEVisData = 2131230989;
        public static int eEVisFinal = 2131230990;
        public static int eEVisInicio = 2131230991;
        public static int eEVisObs = 2131230992;
        public static int eEVisVendeu = 2131230993;
        public static int eFNoNumero = 2131230994;
        public static int eFilial = 2131230995;
        public static int eFiltroCliente = 2131230996;
        public static int eFiltroFim = 2131230997;
        public static int eFiltroInicio = 2131230998;
        public static int eGrupo = 2131230999;
        public static int eImpressora = 2131231000;
        public static int eIntAno = 2131231001;
        public static int eIntMarca = 2131231002;
        public static int eIntModelo = 2131231003;
        public static int eLanQtde = 2131231004;
        public static int eLanTotal = 2131231005;
        public static int eLanUnitario = 2131231006;
        public static int eLocalDDNS = 2131231007;
        public static int eParcValor = 2131231008;
        public static int eParcVencto = 2131231009;
        public static int eParcelaPrimeiro = 2131231010;
        public static int eParcelarDias = 2131231011;
        public static int eParcelarParcs = 2131231012;
        public static int ePgtPagar = 2131231013;
        public static int eProFiltro = 2131231014;
        public static int eRecRecebido = 2131231015;
        public static int eRota = 2131231016;
        public static int eSQL = 2131231017;
        public static int eServLocal = 2131231018;
        public static int eServRemoto = 2131231019;
        public static int eVenData = 2131231020;
        public static int eVenDesconto = 2131231021;
        public static int eVenFrete = 2131231022;
        public static int eVenId = 2131231023;
        public static int eVenObs = 2131231024;
        public static int eVendedor = 2131231025;
        public static int eWAFone = 2131231026;
        public static int eccliente = 2131231031;
        public static int eccnpj = 2131231032;
        public static int ecfantasia = 2131231033;
        public static int ecnome = 2131231034;
        public static int eodescricao = 2131231044;
        public static int eoid = 2131231045;
        public static int epatacado = 2131231046;
        public static int epcodigo = 2131231047;
        public static int epdescricao = 2131231048;
        public static int epestoque = 2131231049;
        public static int epmarca = 2131231050;
        public static int epvarejo = 2131231051;
        public static int iLanImagem = 2131231089;
        public static int iPdf = 2131231090;
        public static int iProImagem = 2131231091;
        public static int iVASAssinatura = 2131231092;
        public static int imageView = 2131231100;
        public static int imoboleto = 2131231102;
        public static int lCarLista = 2131231112;
        public static int lClientes = 2131231113;
        public static int lIntIncluir = 2131231114;
        public static int lIntLista = 2131231115;
        public static int lParcelarLista = 2131231116;
        public static int lPgtLista = 2131231117;
        public static int lProLista = 2131231118;
        public static int lReaLista = 2131231119;
        public static int lSCTLista = 2131231120;
        public static int lSQLLista = 2131231121;
        public static int lSVisLista = 2131231122;
        public static int lVenProdutos = 2131231123;
        public static int laParcelarTop = 2131231124;
        public static int main = 2131231137;
        public static int moassinatura = 2131231166;
        public static int moforcarnumero = 2131231167;
        public static int monfce = 2131231168;
        public static int monotaemail = 2131231169;
        public static int monotawhats = 2131231170;
        public static int mopccompartilhar = 2131231177;
        public static int mopceditar = 2131231178;
        public static int mopcexcluir = 2131231179;
        public static int mopcfaturar = 2131231180;
        public static int mopcimprimir = 2131231181;
        public static int moverpdf = 2131231183;
        public static int pb1 = 2131231255;
        public static int tCarDescricao = 2131231336;
        public static int tCarId = 2131231337;
        public static int tCtaConta = 2131231338;
        public static int tCtaEmissao = 2131231339;
        public static int tCtaValor = 2131231340;
        public static int tCtaVencto = 2131231341;
        public static int tEVisCliente = 2131231342;
        public static int tEVisId = 2131231343;
        public static int tEVisSelCliente = 2131231344;
        public static int tErro0 = 2131231345;
        public static int tErro3 = 2131231346;
        public static int tFNoTitulo = 2131231347;
        public static int tFiltroCliente = 2131231348;
        public static int tIdCliente = 2131231349;
        public static int tIntTitulo = 2131231350;
        public static int tIteDescricao = 2131231351;
        public static int tIteItem = 2131231352;
        public static int tIteProduto = 2131231353;
        public static int tIteQtde = 2131231354;
        public static int tIteTotal = 2131231355;
        public static int tIteUnitario = 2131231356;
        public static int tLanDescricao = 2131231357;
        public static int tLanProduto = 2131231358;
        public static int tPagCarteira = 2131231359;
        public static int tPagValor = 2131231360;
        public static int tParData = 2131231361;
        public static int tParValor = 2131231362;
        public static int tParcelarVlr = 2131231363;
        public static int tPgtCartSel = 2131231364;
        public static int tPgtPago = 2131231365;
        public static int tPgtTotal = 2131231366;
        public static int tPrecoAtacado = 2131231367;
        public static int tPrecoVarejo = 2131231368;
        public static int tProAlternativo = 2131231369;
        public static int tProCodigo = 2131231370;
        public static int tProCusto = 2131231371;
        public static int tProDescricao = 2131231372;
        public static int tProDisponivel = 2131231373;
        public static int tProGrupo = 2131231374;
        public static int tProMarca = 2131231375;
        public static int tProNCM = 2131231376;
        public static int tProPreco2 = 2131231377;
        public static int tProUnidade = 2131231378;
        public static int tProdPreco1 = 2131231379;
        public static int tRIntAno = 2131231380;
        public static int tRIntMarca = 2131231381;
        public static int tRIntModelo = 2131231382;
        public static int tRUAOrigem = 2131231383;
        public static int tRUAUnidade = 2131231384;
        public static int tRVisCliente = 2131231385;
        public static int tRVisData = 2131231386;
        public static int tRVisId = 2131231387;
        public static int tReaTotal = 2131231388;
        public static int tRecCarteira = 2131231389;
        public static int tRecValor = 2131231390;
        public static int tSCTReceber = 2131231391;
        public static int tSCTTotal = 2131231392;
        public static int tSQLRow = 2131231393;
        public static int tSUALista = 2131231394;
        public static int tSUAVoltar = 2131231395;
        public static int tSVisVoltar = 2131231396;
        public static int tSelCVoltar = 2131231397;
        public static int tSelPVoltar = 2131231398;
        public static int tSqlVoltar = 2131231399;
        public static int tVenCliente = 2131231400;
        public static int tVenCodigo = 2131231401;
        public static int tVenData = 2131231402;
        public static int tVenNomeCliente = 2131231403;
        public static int tVenProdutos = 2131231404;
        public static int tVenTotal = 2131231405;
        public static int tVenValor = 2131231406;
        public static int tVerRVoltar = 2131231407;
        public static int tVersao = 2131231408;
        public static int tVisVoltar = 2131231409;
        public static int tVoltar = 2131231410;
        public static int textView = 2131231432;
        public static int textView1 = 2131231433;
        public static int textView10 = 2131231434;
        public static int textView100 = 2131231435;
        public static int textView101 = 2131231436;
        public static int textView102 = 2131231437;
        public static int textView103 = 2131231438;
        public static int textView104 = 2131231439;
        public static int textView105 = 2131231440;
        public static int textView106 = 2131231441;
        public static int textView107 = 2131231442;
        public static int textView108 = 2131231443;
        public static int textView109 = 2131231444;
        public static int textView11 = 2131231445;
        public static int textView110 = 2131231446;
        public static int textView111 = 2131231447;
        public static int textView113 = 2131231448;
        public static int textView114 = 2131231449;
        public static int textView115 = 2131231450;
        public static int textView116 = 2131231451;
        public static int textView117 = 2131231452;
        public static int textView12 = 2131231453;
        public static int textView13 = 2131231454;
        public static int textView14 = 2131231455;
        public static int textView15 = 2131231456;
        public static int textView16 = 2131231457;
        public static int textView17 = 2131231458;
        public static int textView18 = 2131231459;
        public static int textView19 = 2131231460;
        public static int textView2 = 2131231461;
        public static int textView20 = 2131231462;
        public static int textView21 = 2131231463;
        public static int textView22 = 2131231464;
        public static int textView23 = 2131231465;
        public static int textView24 = 2131231466;
        public static int textView25 = 2131231467;
        public static int textView26 = 2131231468;
        public static int textView27 = 2131231469;
        public static int textView28 = 2131231470;
        public static int textView29 = 2131231471;
        public static int textView3 = 2131231472;
        public static int textView30 = 2131231473;
        public static int textView31 = 2131231474;
        public static int textView32 = 2131231475;
        public static int textView33 = 2131231476;
        public static int textView34 = 2131231477;
        public static int textView35 = 2131231478;
        public static int textView36 = 2131231479;
        public static int textView37 = 2131231480;
        public static int textView38 = 2131231481;
        public static int textView39 = 2131231482;
        public static int textView4 = 2131231483;
        public static int textView40 = 2131231484;
        public static int textView41 = 2131231485;
        public static int textView42 = 2131231486;
        public static int textView43 = 2131231487;
        public static int textView44 = 2131231488;
        public static int textView45 = 2131231489;
        public static int textView46 = 2131231490;
        public static int textView47 = 2131231491;
        public static int textView48 = 2131231492;
        public static int textView49 = 2131231493;
        public static int textView5 = 2131231494;
        public static int textView50 = 2131231495;
        public static int textView51 = 2131231496;
        public static int textView52 = 2131231497;
        public static int textView53 = 2131231498;
        public static int textView54 = 2131231499;
        public static int textView55 = 2131231500;
        public static int textView56 = 2131231501;
        public static int textView57 = 2131231502;
        public static int textView58 = 2131231503;
        public static int textView59 = 2131231504;
        public static int textView6 = 2131231505;
        public static int textView60 = 2131231506;
        public static int textView61 = 2131231507;
        public static int textView62 = 2131231508;
        public static int textView63 = 2131231509;
        public static int textView64 = 2131231510;
        public static int textView65 = 2131231511;
        public static int textView66 = 2131231512;
        public static int textView67 = 2131231513;
        public static int textView68 = 2131231514;
        public static int textView69 = 2131231515;
        public static int textView7 = 2131231516;
        public static int textView70 = 2131231517;
        public static int textView71 = 2131231518;
        public static int textView711 = 2131231519;
        public static int textView72 = 2131231520;
        public static int textView73 = 2131231521;
        public static int textView74 = 2131231522;
        public static int textView75 = 2131231523;
        public static int textView76 = 2131231524;
        public static int textView77 = 2131231525;
        public static int textView78 = 2131231526;
        public static int textView79 = 2131231527;
        public static int textView8 = 2131231528;
        public static int textView80 = 2131231529;
        public static int textView81 = 2131231530;
        public static int textView82 = 2131231531;
        public static int textView83 = 2131231532;
        public static int textView84 = 2131231533;
        public static int textView85 = 2131231534;
        public static int textView86 = 2131231535;
        public static int textView87 = 2131231536;
        public static int textView88 = 2131231537;
        public static int textView89 = 2131231538;
        public static int textView9 = 2131231539;
        public static int textView90 = 2131231540;
        public static int textView91 = 2131231541;
        public static int textView92 = 2131231542;
        public static int textView93 = 2131231543;
        public static int textView94 = 2131231544;
        public static int textView95 = 2131231545;
        public static int textView96 = 2131231546;
        public static int textView97 = 2131231547;
        public static int textView98 = 2131231548;
        public static int textView99 = 2131231549;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_aforcar_no = 2131427356;
        public static int activity_asel_conta = 2131427357;
        public static int activity_main = 2131427358;
        public static int lalterarparcela = 2131427377;
        public static int lassinar = 2131427378;
        public static int laverpdf = 2131427379;
        public static int lcarteirarow = 2131427380;
        public static int lclienterow = 2131427381;
        public static int lcomunicacao = 2131427382;
        public static int lconfig = 2131427383;
        public static int lcontarow = 2131427384;
        public static int lfiltrar = 2131427385;
        public static int linccliente = 2131427386;
        public static int lintento = 2131427387;
        public static int litemrow = 2131427388;
        public static int llancaralt = 2131427389;
        public static int llancaritem = 2131427390;
        public static int lobrarow = 2131427391;
        public static int lpagamentos = 2131427392;
        public static int lpagtorow = 2131427393;
        public static int lparcelar = 2131427394;
        public static int lparcelarow = 2131427395;
        public static int lparcrow = 2131427396;
        public static int lprodutorow = 2131427397;
        public static int lrealizadas = 2131427398;
        public static int lreceber = 2131427399;
        public static int lselcarteira = 2131427400;
        public static int lselcliente = 2131427401;
        public static int lselpreco = 2131427402;
        public static int lselproduto = 2131427403;
        public static int lselvisitas = 2131427404;
        public static int lsql = 2131427405;
        public static int lsqlrow = 2131427406;
        public static int lualtrow = 2131427407;
        public static int lvendarow = 2131427408;
        public static int lvender = 2131427409;
        public static int lverassinatura = 2131427410;
        public static int lverproduto = 2131427411;
        public static int lvintentorow = 2131427412;
        public static int lvisita = 2131427413;
        public static int lvisitarow = 2131427414;

        private layout() {
        }
    }

    public static final class menu {
        public static int mopcoes = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_JanusVendas = 2131886169;
        public static int Theme_JanusVendas = 2131886632;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_paths = 2132017154;

        private xml() {
        }
    }
}
