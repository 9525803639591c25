-- Server tables of the company's back-end, as the app's SQL uses them (stand-in schema).
--
-- Stands in for the company's own MySQL database, which can't be had: only the tables and
-- columns that the app's statements (sent through Api.APILer / APIExec / APITrans from
-- AComunicacao, Envios, Faturar, GerarBoleto, BoletoClasse and pub.LerCfgVendedor) read or
-- write, named exactly as the code writes them. MySQL/MariaDB dialect; loaded by
-- stubs/host/backend/Backend.java into a freshly created database. No data rows: tests write
-- their own. janustec_admin.liberarapp (gerenciaUID) belongs to the licence server, not here.
--
-- Conventions: every column has a default ('' / 0 / NULL) so that INSERTs naming only some
-- columns work under STRICT_TRANS_TABLES; ids that the code inserts as 0 are AUTO_INCREMENT;
-- Base64 images, certificates and XML are LONGTEXT; money and quantities DECIMAL(15,4) (unit
-- prices written with five decimals DECIMAL(15,5)); flags TINYINT(1) 0/1.

-- Salesman settings (pub.LerCfgVendedor: SELECT * FROM appvendas WHERE Vendedor = n)
CREATE TABLE IF NOT EXISTS appvendas (
    Vendedor           INT           NOT NULL,
    diasprazo          INT           NOT NULL DEFAULT 0,
    pedirsenha         TINYINT(1)    NOT NULL DEFAULT 0,
    precoatacado       TINYINT(1)    NOT NULL DEFAULT 0,
    estoquezero        TINYINT(1)    NOT NULL DEFAULT 0,
    clientesvendedor   TINYINT(1)    NOT NULL DEFAULT 0,
    vendamontada       TINYINT(1)    NOT NULL DEFAULT 0,
    pedirassinatura    TINYINT(1)    NOT NULL DEFAULT 0,
    naogerarfinanceiro TINYINT(1)    NOT NULL DEFAULT 0,
    umaparcela         TINYINT(1)    NOT NULL DEFAULT 0,
    enviarautomatico   TINYINT(1)    NOT NULL DEFAULT 0,
    pedirvencimento    TINYINT(1)    NOT NULL DEFAULT 0,
    mostracusto        TINYINT(1)    NOT NULL DEFAULT 0,
    liberarpreco       TINYINT(1)    NOT NULL DEFAULT 0,
    acrescimo          DECIMAL(15,4) NOT NULL DEFAULT 0,
    selecionapreco     TINYINT(1)    NOT NULL DEFAULT 0,
    estoquezerosover   TINYINT(1)    NOT NULL DEFAULT 0,
    opcaovaga02        TINYINT(1)    NOT NULL DEFAULT 0,
    opcaovaga03        TINYINT(1)    NOT NULL DEFAULT 0,
    opcaovaga04        TINYINT(1)    NOT NULL DEFAULT 0,
    bancoboleto        INT           NOT NULL DEFAULT 0,
    PRIMARY KEY (Vendedor)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Salesmen (AComunicacao.checarVendedor: Vendedor = n AND Fornecedor <> 999)
CREATE TABLE IF NOT EXISTS vendedores (
    Vendedor   INT          NOT NULL,
    Nome       VARCHAR(60)  NOT NULL DEFAULT '',
    Fornecedor INT          NOT NULL DEFAULT 0,
    PRIMARY KEY (Vendedor)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Company branches; read as SELECT * FROM filiais f INNER JOIN controlenfe c ON f.Filial = c.Filial
-- (the two tables share only the column Filial, so the row object has no clashing keys)
CREATE TABLE IF NOT EXISTS filiais (
    Filial       INT          NOT NULL,
    RazaoSocial  VARCHAR(100) NOT NULL DEFAULT '',
    NomeFantasia VARCHAR(100) NOT NULL DEFAULT '',
    CEP          INT          NOT NULL DEFAULT 0,
    Endereco     VARCHAR(100) NOT NULL DEFAULT '',
    Numero       VARCHAR(20)  NOT NULL DEFAULT '',
    Complemento  VARCHAR(60)  NOT NULL DEFAULT '',
    Bairro       VARCHAR(60)  NOT NULL DEFAULT '',
    Cidade       VARCHAR(60)  NOT NULL DEFAULT '',
    UF           VARCHAR(2)   NOT NULL DEFAULT '',
    Telefones    VARCHAR(60)  NOT NULL DEFAULT '',
    CNPJ         VARCHAR(18)  NOT NULL DEFAULT '',
    IE           VARCHAR(20)  NOT NULL DEFAULT '',
    LogoSalvo    LONGTEXT     NULL DEFAULT NULL,
    CodCidade    INT          NOT NULL DEFAULT 0,
    PRIMARY KEY (Filial)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Electronic invoice settings of a branch (A1 certificate as Base64 PKCS#12, NFC-e CSC)
CREATE TABLE IF NOT EXISTS controlenfe (
    Filial    INT          NOT NULL,
    CertSalvo LONGTEXT     NULL DEFAULT NULL,
    CertSenha VARCHAR(100) NOT NULL DEFAULT '',
    CRT       INT          NOT NULL DEFAULT 0,
    IdToken   INT          NOT NULL DEFAULT 0,
    CSC       VARCHAR(64)  NOT NULL DEFAULT '',
    PRIMARY KEY (Filial)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Payment wallets
CREATE TABLE IF NOT EXISTS carteiras (
    Carteira  INT         NOT NULL,
    Descricao VARCHAR(60) NOT NULL DEFAULT '',
    Sigla     VARCHAR(10) NOT NULL DEFAULT '',
    PRIMARY KEY (Carteira)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Bank slip settings per branch and bank
CREATE TABLE IF NOT EXISTS dadosboletos (
    Filial       INT           NOT NULL,
    CodigoBanco  INT           NOT NULL,
    Conta        INT           NOT NULL DEFAULT 0,
    Agencia      INT           NOT NULL DEFAULT 0,
    DVAgencia    VARCHAR(2)    NOT NULL DEFAULT '',
    NoConta      BIGINT        NOT NULL DEFAULT 0,
    DVConta      VARCHAR(2)    NOT NULL DEFAULT '',
    Contrato     VARCHAR(30)   NOT NULL DEFAULT '',
    Lote         INT           NOT NULL DEFAULT 0,
    NomeBanco    VARCHAR(60)   NOT NULL DEFAULT '',
    Formato      INT           NOT NULL DEFAULT 0,
    JurosMora    DECIMAL(15,4) NOT NULL DEFAULT 0,
    Protesto     INT           NOT NULL DEFAULT 0,
    Multa        DECIMAL(15,4) NOT NULL DEFAULT 0,
    ClientId     VARCHAR(200)  NOT NULL DEFAULT '',
    ClientSecret VARCHAR(200)  NOT NULL DEFAULT '',
    Carteira     INT           NOT NULL DEFAULT 0,
    PRIMARY KEY (Filial, CodigoBanco)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Taxation per product (read WHERE Operacao = 0 ORDER BY IdPT)
CREATE TABLE IF NOT EXISTS prod_trib (
    IdPT          INT           NOT NULL AUTO_INCREMENT,
    Produto       INT           NOT NULL DEFAULT 0,
    Operacao      INT           NOT NULL DEFAULT 0,
    ICMSCST       INT           NOT NULL DEFAULT 0,
    ReducaoBase   DECIMAL(15,4) NOT NULL DEFAULT 0,
    Aliquota      DECIMAL(15,4) NOT NULL DEFAULT 0,
    STReducaoBase DECIMAL(15,4) NOT NULL DEFAULT 0,
    STMVA         DECIMAL(15,4) NOT NULL DEFAULT 0,
    STAliquota    DECIMAL(15,4) NOT NULL DEFAULT 0,
    FCP           DECIMAL(15,4) NOT NULL DEFAULT 0,
    FCPST         DECIMAL(15,4) NOT NULL DEFAULT 0,
    PISCST        INT           NOT NULL DEFAULT 0,
    PISALIQUOTA   DECIMAL(15,4) NOT NULL DEFAULT 0,
    PISUNID       DECIMAL(15,4) NOT NULL DEFAULT 0,
    COFINSCST     INT           NOT NULL DEFAULT 0,
    COFINSALIQ    DECIMAL(15,4) NOT NULL DEFAULT 0,
    COFINSUNIT    DECIMAL(15,4) NOT NULL DEFAULT 0,
    IPICST        INT           NOT NULL DEFAULT 0,
    IPIALIQUOTA   DECIMAL(15,4) NOT NULL DEFAULT 0,
    Mensagem      VARCHAR(500)  NOT NULL DEFAULT '',
    Destino       VARCHAR(10)   NOT NULL DEFAULT '',
    CFOP          VARCHAR(10)   NOT NULL DEFAULT '',
    Filial        INT           NOT NULL DEFAULT 0,
    Beneficio     VARCHAR(20)   NOT NULL DEFAULT '',
    MotDeson      VARCHAR(10)   NOT NULL DEFAULT '',
    ModoST        INT           NOT NULL DEFAULT 0,
    ValorPauta    DECIMAL(15,4) NOT NULL DEFAULT 0,
    PRIMARY KEY (IdPT),
    KEY (Produto)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Taxation per NCM range (read WHERE Operacao = 0 ORDER BY Id)
CREATE TABLE IF NOT EXISTS ncm_trib (
    Id            INT           NOT NULL AUTO_INCREMENT,
    Operacao      INT           NOT NULL DEFAULT 0,
    ICMSCST       INT           NOT NULL DEFAULT 0,
    ReducaoBase   DECIMAL(15,4) NOT NULL DEFAULT 0,
    Aliquota      DECIMAL(15,4) NOT NULL DEFAULT 0,
    STReducaoBase DECIMAL(15,4) NOT NULL DEFAULT 0,
    STMVA         DECIMAL(15,4) NOT NULL DEFAULT 0,
    STAliquota    DECIMAL(15,4) NOT NULL DEFAULT 0,
    FCP           DECIMAL(15,4) NOT NULL DEFAULT 0,
    FCPST         DECIMAL(15,4) NOT NULL DEFAULT 0,
    PISCST        INT           NOT NULL DEFAULT 0,
    PISALIQUOTA   DECIMAL(15,4) NOT NULL DEFAULT 0,
    PISUNID       DECIMAL(15,4) NOT NULL DEFAULT 0,
    COFINSCST     INT           NOT NULL DEFAULT 0,
    COFINSALIQ    DECIMAL(15,4) NOT NULL DEFAULT 0,
    COFINSUNIT    DECIMAL(15,4) NOT NULL DEFAULT 0,
    IPICST        INT           NOT NULL DEFAULT 0,
    IPIALIQUOTA   DECIMAL(15,4) NOT NULL DEFAULT 0,
    Mensagem      VARCHAR(500)  NOT NULL DEFAULT '',
    Destino       VARCHAR(10)   NOT NULL DEFAULT '',
    CFOP          VARCHAR(10)   NOT NULL DEFAULT '',
    Filial        INT           NOT NULL DEFAULT 0,
    Beneficio     VARCHAR(20)   NOT NULL DEFAULT '',
    MotDeson      VARCHAR(10)   NOT NULL DEFAULT '',
    ModoST        INT           NOT NULL DEFAULT 0,
    ValorPauta    DECIMAL(15,4) NOT NULL DEFAULT 0,
    NCMIni        VARCHAR(10)   NOT NULL DEFAULT '',
    NCMFin        VARCHAR(10)   NOT NULL DEFAULT '',
    PRIMARY KEY (Id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SEFAZ web service addresses (Modelo 55/65, UF, Operacao "Autorizacao", "QRCode", ...)
CREATE TABLE IF NOT EXISTS enderecosws (
    Id          INT          NOT NULL AUTO_INCREMENT,
    Modelo      INT          NOT NULL DEFAULT 0,
    UF          VARCHAR(2)   NOT NULL DEFAULT '',
    Operacao    VARCHAR(60)  NOT NULL DEFAULT '',
    Producao    VARCHAR(255) NOT NULL DEFAULT '',
    Homologacao VARCHAR(255) NOT NULL DEFAULT '',
    PRIMARY KEY (Id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Customers: read by the import (with fp, clientesporvendedor), inserted and updated by
-- Envios.EnviarClientes (which picks the next code itself: ORDER BY Cliente DESC LIMIT 1)
CREATE TABLE IF NOT EXISTS clientes (
    Cliente      BIGINT        NOT NULL,
    Nome         VARCHAR(100)  NOT NULL DEFAULT '',
    Tipo         VARCHAR(1)    NOT NULL DEFAULT '',
    CPFCNPJ      VARCHAR(18)   NOT NULL DEFAULT '',
    RGIEST       VARCHAR(20)   NOT NULL DEFAULT '',
    DDD          INT           NOT NULL DEFAULT 0,
    Telefone1    VARCHAR(20)   NOT NULL DEFAULT '',
    Telefone2    VARCHAR(20)   NOT NULL DEFAULT '',
    Telefone3    VARCHAR(20)   NOT NULL DEFAULT '',
    CEP          INT           NOT NULL DEFAULT 0,
    Endereco     VARCHAR(100)  NOT NULL DEFAULT '',
    Numero       VARCHAR(20)   NOT NULL DEFAULT '',
    Complemento  VARCHAR(60)   NOT NULL DEFAULT '',
    Bairro       VARCHAR(60)   NOT NULL DEFAULT '',
    Cidade       VARCHAR(60)   NOT NULL DEFAULT '',
    UF           VARCHAR(2)    NOT NULL DEFAULT '',
    Limite       DECIMAL(15,4) NOT NULL DEFAULT 0,
    Suspenso     TINYINT(1)    NOT NULL DEFAULT 0,
    Notas        VARCHAR(500)  NOT NULL DEFAULT '',
    EMail        VARCHAR(100)  NOT NULL DEFAULT '',
    SemImp       INT           NOT NULL DEFAULT 0,
    CodCidade    INT           NOT NULL DEFAULT 0,
    CodUF        INT           NOT NULL DEFAULT 0,
    Tabela       INT           NOT NULL DEFAULT 0,
    Rota         INT           NOT NULL DEFAULT 0,
    Fantasia     VARCHAR(100)  NOT NULL DEFAULT '',
    TipoPreco    VARCHAR(10)   NOT NULL DEFAULT '',
    DataCadastro DATE          NULL DEFAULT NULL,
    Obs          VARCHAR(500)  NOT NULL DEFAULT '',
    Forn         TINYINT(1)    NOT NULL DEFAULT 0,
    TaxaEntrega  DECIMAL(15,4) NOT NULL DEFAULT 0,
    IMunicipal   VARCHAR(20)   NOT NULL DEFAULT '',
    ISSRetido    TINYINT(1)    NOT NULL DEFAULT 0,
    PRIMARY KEY (Cliente),
    KEY (Rota)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Payment terms (clientes.SemImp = fp.Id; Venctos goes to the local cliente.pagtos)
CREATE TABLE IF NOT EXISTS fp (
    Id        INT          NOT NULL,
    Descricao VARCHAR(60)  NOT NULL DEFAULT '',
    Venctos   VARCHAR(255) NOT NULL DEFAULT '',
    PRIMARY KEY (Id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Which salesman sees which customer (appvendas.clientesvendedor)
CREATE TABLE IF NOT EXISTS clientesporvendedor (
    Cliente  BIGINT NOT NULL,
    Vendedor INT    NOT NULL,
    PRIMARY KEY (Cliente, Vendedor),
    KEY (Vendedor)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Customer work sites (Obs: <local><endereco/><numero/>...<pedido/></local>)
CREATE TABLE IF NOT EXISTS clientescc (
    Id        INT          NOT NULL AUTO_INCREMENT,
    Cliente   BIGINT       NOT NULL DEFAULT 0,
    Descricao VARCHAR(100) NOT NULL DEFAULT '',
    Obs       LONGTEXT     NULL DEFAULT NULL,
    PRIMARY KEY (Id),
    KEY (Cliente)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Receivables: imported (Condicao = 'A'), inserted by EnviarVendas, paid by EnviarRecebimentos
CREATE TABLE IF NOT EXISTS areceber (
    Controle    BIGINT        NOT NULL,
    Cliente     BIGINT        NOT NULL DEFAULT 0,
    Origem      VARCHAR(10)   NOT NULL DEFAULT '',
    Documento   VARCHAR(30)   NOT NULL DEFAULT '',
    Emissao     DATE          NULL DEFAULT NULL,
    Vencto      DATE          NULL DEFAULT NULL,
    Valor       DECIMAL(15,4) NOT NULL DEFAULT 0,
    Pago        DECIMAL(15,4) NOT NULL DEFAULT 0,
    Juros       DECIMAL(15,4) NOT NULL DEFAULT 0,
    Desconto    DECIMAL(15,4) NOT NULL DEFAULT 0,
    Condicao    VARCHAR(1)    NOT NULL DEFAULT 'A',
    Carteira    INT           NOT NULL DEFAULT 0,
    Gerado      BIGINT        NOT NULL DEFAULT 0,
    Filial      INT           NOT NULL DEFAULT 0,
    Obs         VARCHAR(500)  NOT NULL DEFAULT '',
    DtaPagto    DATE          NULL DEFAULT NULL,
    UID         VARCHAR(40)   NOT NULL DEFAULT '',
    VlrOriginal DECIMAL(15,4) NOT NULL DEFAULT 0,
    CrtRecebido INT           NOT NULL DEFAULT 0,
    Vendedor    INT           NOT NULL DEFAULT 0,
    Parcela     VARCHAR(10)   NOT NULL DEFAULT '',
    PRIMARY KEY (Controle),
    KEY (UID),
    KEY (Cliente)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Van loads of a salesman (the open one: Acertado = False)
CREATE TABLE IF NOT EXISTS carregamento (
    Id       INT         NOT NULL AUTO_INCREMENT,
    Vendedor INT         NOT NULL DEFAULT 0,
    Acertado TINYINT(1)  NOT NULL DEFAULT 0,
    UID      VARCHAR(40) NOT NULL DEFAULT '',
    PRIMARY KEY (Id),
    KEY (Vendedor)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Stock left on a load
CREATE TABLE IF NOT EXISTS carregamento_saldo (
    Carregamento INT           NOT NULL,
    Produto      INT           NOT NULL,
    Saldo        DECIMAL(15,4) NOT NULL DEFAULT 0,
    Valor        DECIMAL(15,4) NOT NULL DEFAULT 0,
    PRIMARY KEY (Carregamento, Produto)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Sales out of a load: written by INSERT INTO carregamento_vendas SELECT 0 AS Id, ... with no
-- column list, so exactly these columns in exactly this order
CREATE TABLE IF NOT EXISTS carregamento_vendas (
    Id           INT           NOT NULL AUTO_INCREMENT,
    Carregamento INT           NOT NULL DEFAULT 0,
    Produto      INT           NOT NULL DEFAULT 0,
    Qtde         DECIMAL(15,4) NOT NULL DEFAULT 0,
    Unitario     DECIMAL(15,5) NOT NULL DEFAULT 0,
    Valor        DECIMAL(15,4) NOT NULL DEFAULT 0,
    Data         DATE          NULL DEFAULT NULL,
    Pedido       BIGINT        NOT NULL DEFAULT 0,
    PRIMARY KEY (Id),
    KEY (Carregamento)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Products (Filial 0 = every branch; Inativo compared with True)
CREATE TABLE IF NOT EXISTS produtos (
    CodProduto     INT           NOT NULL,
    DescricaoCurta VARCHAR(120)  NOT NULL DEFAULT '',
    CodGrupo       INT           NOT NULL DEFAULT 0,
    UnidadeVenda   VARCHAR(6)    NOT NULL DEFAULT '',
    PrecoBaseVenda DECIMAL(15,4) NOT NULL DEFAULT 0,
    PrecoAtacado   DECIMAL(15,4) NOT NULL DEFAULT 0,
    PrecoCusto     DECIMAL(15,4) NOT NULL DEFAULT 0,
    Estoque        DECIMAL(15,4) NOT NULL DEFAULT 0,
    NCM            VARCHAR(10)   NOT NULL DEFAULT '',
    Substituido    TINYINT(1)    NOT NULL DEFAULT 0,
    CodAlternativo VARCHAR(30)   NOT NULL DEFAULT '',
    Marca          VARCHAR(60)   NOT NULL DEFAULT '',
    Cor            VARCHAR(30)   NOT NULL DEFAULT '',
    Tamanho        VARCHAR(30)   NOT NULL DEFAULT '',
    Filial         INT           NOT NULL DEFAULT 0,
    Inativo        TINYINT(1)    NOT NULL DEFAULT 0,
    PRIMARY KEY (CodProduto),
    KEY (CodGrupo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS gruposprodutos (
    CodGrupo  INT         NOT NULL,
    Descricao VARCHAR(60) NOT NULL DEFAULT '',
    PRIMARY KEY (CodGrupo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Product pictures (Base64), LEFT JOINed to produtos
CREATE TABLE IF NOT EXISTS prod_imagem (
    Produto INT      NOT NULL,
    Imagem  LONGTEXT NULL DEFAULT NULL,
    Imagem2 LONGTEXT NULL DEFAULT NULL,
    PRIMARY KEY (Produto)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Sizes / variants of a product
CREATE TABLE IF NOT EXISTS grade (
    Produto   INT         NOT NULL,
    Sigla     VARCHAR(10) NOT NULL,
    Descricao VARCHAR(60) NOT NULL DEFAULT '',
    PRIMARY KEY (Produto, Sigla)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Alternative selling units
CREATE TABLE IF NOT EXISTS prod_ualt (
    Produto INT           NOT NULL,
    PrecoV  DECIMAL(15,4) NOT NULL DEFAULT 0,
    PrecoA  DECIMAL(15,4) NOT NULL DEFAULT 0,
    Unidade VARCHAR(6)    NOT NULL,
    Fator   DECIMAL(15,4) NOT NULL DEFAULT 1,
    PRIMARY KEY (Produto, Unidade)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS codbarras (
    CodBarra VARCHAR(30) NOT NULL,
    Produto  INT         NOT NULL DEFAULT 0,
    PRIMARY KEY (CodBarra),
    KEY (Produto)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Sales sent by Envios.EnviarVendas (Controle = salesman "00" + 6 digits, chosen by the app)
CREATE TABLE IF NOT EXISTS vendas (
    Controle      BIGINT        NOT NULL,
    Cliente       BIGINT        NOT NULL DEFAULT 0,
    Data          DATETIME      NULL DEFAULT NULL,
    Nota          VARCHAR(30)   NOT NULL DEFAULT '',
    ValorTotal    DECIMAL(15,4) NOT NULL DEFAULT 0,
    Desconto      DECIMAL(15,4) NOT NULL DEFAULT 0,
    Acrescimo     DECIMAL(15,4) NOT NULL DEFAULT 0,
    FormaPagto    VARCHAR(60)   NOT NULL DEFAULT '',
    DadosPagto    VARCHAR(500)  NOT NULL DEFAULT '',
    NoParcelas    INT           NOT NULL DEFAULT 0,
    Filial        INT           NOT NULL DEFAULT 0,
    VlrMercadoria DECIMAL(15,4) NOT NULL DEFAULT 0,
    Obs           LONGTEXT      NULL DEFAULT NULL,
    Frete         DECIMAL(15,4) NOT NULL DEFAULT 0,
    Acessorias    DECIMAL(15,4) NOT NULL DEFAULT 0,
    Vendedor      INT           NOT NULL DEFAULT 0,
    Separador     INT           NOT NULL DEFAULT 0,
    Entrega       DATE          NULL DEFAULT NULL,
    UID           VARCHAR(40)   NOT NULL DEFAULT '',
    Pedido        BIGINT        NOT NULL DEFAULT 0,
    Troco         DECIMAL(15,4) NOT NULL DEFAULT 0,
    PRIMARY KEY (Controle),
    KEY (UID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS vendasitens (
    Controle    BIGINT        NOT NULL,
    ItemNo      INT           NOT NULL,
    Produto     INT           NOT NULL DEFAULT 0,
    Qtde        DECIMAL(15,4) NOT NULL DEFAULT 0,
    VlrUnitario DECIMAL(15,5) NOT NULL DEFAULT 0,
    VlrTotal    DECIMAL(15,4) NOT NULL DEFAULT 0,
    Desconto    DECIMAL(15,4) NOT NULL DEFAULT 0,
    Cancelado   TINYINT(1)    NOT NULL DEFAULT 0,
    Custo       DECIMAL(15,4) NOT NULL DEFAULT 0,
    Vendedor    INT           NOT NULL DEFAULT 0,
    Grade       VARCHAR(10)   NOT NULL DEFAULT '',
    Descricao   VARCHAR(200)  NOT NULL DEFAULT '',
    Pedir       TINYINT(1)    NOT NULL DEFAULT 0,
    UID         VARCHAR(40)   NOT NULL DEFAULT '',
    IdPromo     INT           NOT NULL DEFAULT 0,
    GTIN        VARCHAR(20)   NOT NULL DEFAULT '',
    Acrescimo   DECIMAL(15,4) NOT NULL DEFAULT 0,
    Unidade     VARCHAR(6)    NOT NULL DEFAULT '',
    QtdeEstoque DECIMAL(15,4) NOT NULL DEFAULT 0,
    PRIMARY KEY (Controle, ItemNo),
    KEY (UID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Stock movements (CodMovimento inserted as 0)
CREATE TABLE IF NOT EXISTS movtoprodutos (
    CodMovimento INT           NOT NULL AUTO_INCREMENT,
    CodProduto   INT           NOT NULL DEFAULT 0,
    Grade        VARCHAR(10)   NOT NULL DEFAULT '',
    Data         DATE          NULL DEFAULT NULL,
    QtdeEntrada  DECIMAL(15,4) NOT NULL DEFAULT 0,
    VlrEntrada   DECIMAL(15,4) NOT NULL DEFAULT 0,
    QtdeSaida    DECIMAL(15,4) NOT NULL DEFAULT 0,
    VlrSaida     DECIMAL(15,4) NOT NULL DEFAULT 0,
    Operacao     VARCHAR(20)   NOT NULL DEFAULT '',
    Ponto        VARCHAR(10)   NOT NULL DEFAULT '',
    CadastroPor  BIGINT        NOT NULL DEFAULT 0,
    Filial       INT           NOT NULL DEFAULT 0,
    Lote         INT           NOT NULL DEFAULT 0,
    UID          VARCHAR(40)   NOT NULL DEFAULT '',
    Historico    VARCHAR(100)  NOT NULL DEFAULT '',
    PRIMARY KEY (CodMovimento),
    KEY (UID),
    KEY (CodProduto)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Customer signature of a sale (Base64 image)
CREATE TABLE IF NOT EXISTS vendasassinatura (
    Controle   BIGINT   NOT NULL,
    Assinatura LONGTEXT NULL DEFAULT NULL,
    PRIMARY KEY (Controle)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Print requests (Tipo 'P' sale, 'O' quote)
CREATE TABLE IF NOT EXISTS prints (
    Id     INT        NOT NULL AUTO_INCREMENT,
    Codigo BIGINT     NOT NULL DEFAULT 0,
    Tipo   VARCHAR(1) NOT NULL DEFAULT '',
    PRIMARY KEY (Id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Quotes sent by Envios.EnviarOrcamentos
CREATE TABLE IF NOT EXISTS orcamentos (
    Orcamento     BIGINT        NOT NULL,
    Cliente       BIGINT        NOT NULL DEFAULT 0,
    Data          DATETIME      NULL DEFAULT NULL,
    Nota          VARCHAR(30)   NOT NULL DEFAULT '',
    ValorTotal    DECIMAL(15,4) NOT NULL DEFAULT 0,
    Desconto      DECIMAL(15,4) NOT NULL DEFAULT 0,
    Acrescimo     DECIMAL(15,4) NOT NULL DEFAULT 0,
    Observacoes   LONGTEXT      NULL DEFAULT NULL,
    Filial        INT           NOT NULL DEFAULT 0,
    Realizado     VARCHAR(1)    NOT NULL DEFAULT '',
    VlrMercadoria DECIMAL(15,4) NOT NULL DEFAULT 0,
    Vendedor      INT           NOT NULL DEFAULT 0,
    Avulso        VARCHAR(100)  NOT NULL DEFAULT '',
    Pedido        BIGINT        NOT NULL DEFAULT 0,
    UID           VARCHAR(40)   NOT NULL DEFAULT '',
    Auxiliar      INT           NOT NULL DEFAULT 0,
    Obra          INT           NOT NULL DEFAULT 0,
    Vencimento    DATE          NULL DEFAULT NULL,
    PRIMARY KEY (Orcamento),
    KEY (UID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS orcamentositens (
    Orcamento   BIGINT        NOT NULL,
    ItemNo      INT           NOT NULL,
    Produto     INT           NOT NULL DEFAULT 0,
    Qtde        DECIMAL(15,4) NOT NULL DEFAULT 0,
    VlrUnitario DECIMAL(15,4) NOT NULL DEFAULT 0,
    VlrTotal    DECIMAL(15,4) NOT NULL DEFAULT 0,
    Vendedor    INT           NOT NULL DEFAULT 0,
    Descricao   VARCHAR(200)  NOT NULL DEFAULT '',
    Grade       VARCHAR(10)   NOT NULL DEFAULT '',
    Unidade     VARCHAR(6)    NOT NULL DEFAULT '',
    VlrOriginal DECIMAL(15,4) NOT NULL DEFAULT 0,
    Situacao    VARCHAR(1)    NOT NULL DEFAULT '',
    DataSit     DATE          NULL DEFAULT NULL,
    Responsavel VARCHAR(60)   NOT NULL DEFAULT '',
    UID         VARCHAR(40)   NOT NULL DEFAULT '',
    PRIMARY KEY (Orcamento, ItemNo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Payments received in the field (Sequencia inserted as 0)
CREATE TABLE IF NOT EXISTS recebimentos (
    Sequencia INT           NOT NULL AUTO_INCREMENT,
    Conta     BIGINT        NOT NULL DEFAULT 0,
    Data      DATE          NULL DEFAULT NULL,
    Valor     DECIMAL(15,4) NOT NULL DEFAULT 0,
    Desconto  DECIMAL(15,4) NOT NULL DEFAULT 0,
    Juros     DECIMAL(15,4) NOT NULL DEFAULT 0,
    Filial    INT           NOT NULL DEFAULT 0,
    Obs       VARCHAR(200)  NOT NULL DEFAULT '',
    UID       VARCHAR(40)   NOT NULL DEFAULT '',
    Carteira  INT           NOT NULL DEFAULT 0,
    Original  DECIMAL(15,4) NOT NULL DEFAULT 0,
    PRIMARY KEY (Sequencia),
    KEY (Conta)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Customer visits (Id inserted as 0; IntCompra/IntVenda/IntTroca are Base64 text)
CREATE TABLE IF NOT EXISTS visita_vendedor (
    Id         INT          NOT NULL AUTO_INCREMENT,
    Vendedor   INT          NOT NULL DEFAULT 0,
    DataHora   DATETIME     NULL DEFAULT NULL,
    Cliente    BIGINT       NOT NULL DEFAULT 0,
    Comprou    VARCHAR(255) NOT NULL DEFAULT '',
    Vendeu     VARCHAR(255) NOT NULL DEFAULT '',
    IntCompra  LONGTEXT     NULL DEFAULT NULL,
    IntVenda   LONGTEXT     NULL DEFAULT NULL,
    IntTroca   LONGTEXT     NULL DEFAULT NULL,
    Obs        LONGTEXT     NULL DEFAULT NULL,
    HoraInicio VARCHAR(20)  NOT NULL DEFAULT '',
    HoraFinal  VARCHAR(20)  NOT NULL DEFAULT '',
    PRIMARY KEY (Id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- NF-e issued (ID = the 44-digit access key, written unquoted; Faturar: ID LIKE '%cnpj55serie%')
CREATE TABLE IF NOT EXISTS nfeemitidas (
    Nota        INT           NOT NULL DEFAULT 0,
    DataEmissao DATE          NULL DEFAULT NULL,
    Pedido      BIGINT        NOT NULL DEFAULT 0,
    Cliente     BIGINT        NOT NULL DEFAULT 0,
    ID          VARCHAR(44)   NOT NULL,
    Protocolo   VARCHAR(20)   NOT NULL DEFAULT '',
    Situacao    VARCHAR(30)   NOT NULL DEFAULT '',
    Motivo      VARCHAR(255)  NOT NULL DEFAULT '',
    XML         LONGTEXT      NULL DEFAULT NULL,
    XMLCanc     LONGTEXT      NULL DEFAULT NULL,
    XMLCCe      LONGTEXT      NULL DEFAULT NULL,
    NomeDest    VARCHAR(100)  NOT NULL DEFAULT '',
    CNPJDest    VARCHAR(18)   NOT NULL DEFAULT '',
    Valor       DECIMAL(15,4) NOT NULL DEFAULT 0,
    PRIMARY KEY (ID),
    KEY (Nota)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- NFC-e issued (Serie = the salesman; Faturar: WHERE Serie = n ORDER BY Nota DESC)
CREATE TABLE IF NOT EXISTS nfceemitidas (
    Nota            INT          NOT NULL DEFAULT 0,
    DataEmissao     DATE         NULL DEFAULT NULL,
    Pedido          BIGINT       NOT NULL DEFAULT 0,
    Cliente         BIGINT       NOT NULL DEFAULT 0,
    ID              VARCHAR(44)  NOT NULL,
    Protocolo       VARCHAR(20)  NOT NULL DEFAULT '',
    Situacao        VARCHAR(30)  NOT NULL DEFAULT '',
    Motivo          VARCHAR(255) NOT NULL DEFAULT '',
    XML             LONGTEXT     NULL DEFAULT NULL,
    XMLCancelamento LONGTEXT     NULL DEFAULT NULL,
    XMLCCe          LONGTEXT     NULL DEFAULT NULL,
    Serie           INT          NOT NULL DEFAULT 0,
    Filial          INT          NOT NULL DEFAULT 0,
    PRIMARY KEY (ID),
    KEY (Serie, Nota)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Bank slips (Id = the app's slip sequence, explicit; Controle filled from areceber by
-- UPDATE boletos b INNER JOIN areceber r ON b.UID = r.UID SET b.Controle = r.Controle)
CREATE TABLE IF NOT EXISTS boletos (
    Id             INT           NOT NULL DEFAULT 0,
    Filial         INT           NOT NULL DEFAULT 0,
    Cliente        BIGINT        NOT NULL DEFAULT 0,
    Controle       BIGINT        NOT NULL DEFAULT 0,
    NossoNo        VARCHAR(30)   NOT NULL DEFAULT '',
    Emissao        DATE          NULL DEFAULT NULL,
    Vencimento     DATE          NULL DEFAULT NULL,
    Baixa          DATE          NULL DEFAULT NULL,
    Situacao       VARCHAR(1)    NOT NULL DEFAULT '',
    Carteira       VARCHAR(10)   NOT NULL DEFAULT '',
    Valor          DECIMAL(15,4) NOT NULL DEFAULT 0,
    Detalhe        VARCHAR(500)  NOT NULL DEFAULT '',
    LinhaDigitavel VARCHAR(60)   NOT NULL DEFAULT '',
    CodigoBarras   VARCHAR(50)   NOT NULL DEFAULT '',
    MoraDiaria     DECIMAL(15,4) NOT NULL DEFAULT 0,
    DiasProtesto   INT           NOT NULL DEFAULT 0,
    NotaFiscal     VARCHAR(30)   NOT NULL DEFAULT '',
    UID            VARCHAR(40)   NOT NULL DEFAULT '',
    Solicitacao    LONGTEXT      NULL DEFAULT NULL,
    PDF            LONGTEXT      NULL DEFAULT NULL,
    KEY (Id),
    KEY (UID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Postal codes for GET /cep/{cep} (not read by SQL from the app)
CREATE TABLE IF NOT EXISTS ceps (
    CEP    VARCHAR(8)   NOT NULL,
    Logr   VARCHAR(100) NOT NULL DEFAULT '',
    Bairro VARCHAR(60)  NOT NULL DEFAULT '',
    Cidade VARCHAR(60)  NOT NULL DEFAULT '',
    UF     VARCHAR(2)   NOT NULL DEFAULT '',
    CodMun INT          NOT NULL DEFAULT 0,
    PRIMARY KEY (CEP)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Taxpayer registry of the SEFAZ stand-in (stubs/host/sefaz/Sefaz.java, consultaCadastro; not read
-- by the app's SQL): one row per state registration (IE) of a CNPJ or CPF in a UF
CREATE TABLE IF NOT EXISTS sefaz_cadastro (
    UF      VARCHAR(2)   NOT NULL,
    CNPJ    VARCHAR(14)  NOT NULL,
    IE      VARCHAR(20)  NOT NULL DEFAULT '',
    cSit    INT          NOT NULL DEFAULT 1,
    xNome   VARCHAR(100) NOT NULL DEFAULT '',
    xLgr    VARCHAR(100) NOT NULL DEFAULT '',
    nro     VARCHAR(20)  NOT NULL DEFAULT '',
    xCpl    VARCHAR(60)  NOT NULL DEFAULT '',
    xBairro VARCHAR(60)  NOT NULL DEFAULT '',
    cMun    VARCHAR(7)   NOT NULL DEFAULT '',
    xMun    VARCHAR(60)  NOT NULL DEFAULT '',
    CEP     VARCHAR(8)   NOT NULL DEFAULT '',
    PRIMARY KEY (UF, CNPJ, IE)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
