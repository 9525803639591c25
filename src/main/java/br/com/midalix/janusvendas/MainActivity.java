/*
 * Runs the app's main menu: each button opens a screen through startActivityForResult, and
 * onActivityResult uses the request code to decide what to redo when that screen closes. On start
 * it reads the shared pub configuration, sends the user to AConfig while servlocal is empty, and,
 * if a Bluetooth printer is enabled, shows paired printers in a dialog that stores the choice in
 * pub.selectedDevice. Permissions are asked one at a time by checkBluetoothPermissions; each
 * answer arrives in onRequestPermissionsResult, which calls it again with the stored callback
 * until nothing is missing and the callback runs.
 */
package br.com.midalix.janusvendas;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.midalix.janusvendas.escpos.connection.bluetooth.BluetoothConnection;
import br.com.midalix.janusvendas.escpos.connection.bluetooth.BluetoothPrintersConnections;

import java.text.ParseException;

public class MainActivity extends AppCompatActivity {
    private TextView tErro;
    private TextView tVersao;
    private Button bCli;
    private Button bProdutos;
    private Button bVendas;
    private Button bConfig;
    private Button bFim;
    private Button bVerVendas;
    private Button bVerRecbtos;
    private Button bVisitas;
    private Button bComunic;
    private boolean UsarCatalogo;
    private int     largura;
    private MeuBD   meuBD;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set when a chain request comes back with no results while the 1001 batch from onCreate is
     * pending; the next 1001 answer then stands in for it.
     */
    private boolean cadeiaCancelada = false;

    /**
     * Request codes of the single-permission requests made by checkBluetoothPermissions.
     * onRequestPermissionsResult resumes the chain for any of them, and they stay apart from 1001,
     * the batch code.
     */
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 2;
    public static final int PERMISSION_BLUETOOTH_CONNECT = 3;
    public static final int PERMISSION_BLUETOOTH_SCAN = 4;

    /* Define the object that implements the interface
       OnBluetoothPermissionsGranted */
    public MainActivity.OnBluetoothPermissionsGranted onBluetoothPermissionsGranted;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        try {
            // permitAll lifts every StrictMode thread check, so disk or network work done on the
            // main thread by the calls below is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            bConfig = (Button) findViewById(R.id.bConfig);
            bConfig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(MainActivity.this, AConfig.class);
                    // Code 9 makes onActivityResult offer the printer list again after
                    // configuration, when impressorablue is set.
                    startActivityForResult(it, 9);
                }
            });

            bCli = (Button) findViewById(R.id.bClientes);
            bCli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pub.acesso = "E";
                    Intent it = new Intent(MainActivity.this, ASelCliente.class);
                    // Code 1, shared with the product and sale screens, makes onActivityResult
                    // recheck the connection on return.
                    startActivityForResult(it, 1);
                }
            });

            bProdutos = (Button) findViewById(R.id.bProdutos);
            bProdutos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pub.acesso = "E";
                    Intent it = new Intent(MainActivity.this, ASelProduto.class);
                    startActivityForResult(it, 1);
                }
            });

            bVendas = (Button) findViewById(R.id.bVendas);
            bVendas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AVender sees 0 rather than whatever value an earlier screen left in
                    // pub.pedido.
                    pub.pedido = 0;
                    Intent it = new Intent(MainActivity.this, AVender.class);
                    startActivityForResult(it, 1);
                }
            });

            bVerVendas = (Button) findViewById(R.id.bVerVendas);
            bVerVendas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(MainActivity.this, ARealizadas.class);
                    startActivityForResult(it, 1);
                }
            });

            bComunic = (Button) findViewById(R.id.bComunica);
            bComunic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(MainActivity.this, AComunicacao.class);
                    // Code 2, also used by the visits screen, is not handled in onActivityResult,
                    // so nothing reruns on return.
                    startActivityForResult(it, 2);
                }
            });

            bVisitas = (Button) findViewById(R.id.bVisita);
            bVisitas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(MainActivity.this, ASelVisitas.class);
                    startActivityForResult(it, 2);
                }
            });

            bFim = (Button)findViewById(R.id.bFim);
            bFim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveTaskToBack(true);
                    finish();
                }
            });

            tErro = findViewById(R.id.tErro0);
            // Shows the running API level next to that of Android 12 (S), e.g. "33 - 31" on
            // Android 13.
            tErro.setText(
                String.valueOf( Build.VERSION.SDK_INT) + " - " + String.valueOf(Build.VERSION_CODES.S)
            );

            if (  Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Asks up front on Android 12 and later under code 1001. A chain request made
                // while this batch is pending comes back cancelled, and the batch's answer then
                // carries the printer chain on (onRequestPermissionsResult).
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                "android.permission.BLUETOOTH_CONNECT",
                                "android.permission.BLUETOOTH_ADMIN",
                                "android.permission.BLUETOOTH_CONNECT",
                                "android.permission.BLUETOOTH_SCAN",
                        }, 1001);
            }

            // pub.config must be loaded before anything below reads it; on failure only a warning
            // is shown and no printer or connection step runs.
            if ( !pub.LerConfigs(this) ) {pub.Aviso(this, "Erro lendo configurações..."); return;}

            // With no server set, configuration opens first; its code 9 result then offers the
            // printer list, and ChecarConexao is skipped on this start.
            if ( pub.config.servlocal.isEmpty() ) {
                Intent it = new Intent(this, AConfig.class);
                startActivityForResult(it, 9);
                return;
            }

            // Clears any printer left in pub, so only a choice made in the dialog sets it.
            pub.selectedDevice = null;
            if ( pub.config.impressorablue ) {browseBluetoothDevice();}
            pub.ChecarConexao(this);
        } catch ( Exception e) {
            // A setup error is logged under MAIN-LOAD, not shown, and the steps after it do not
            // run.
            pub.LogarErro(this, "MAIN-LOAD", e.getMessage(), e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ( requestCode==1 ) {
            pub.ChecarConexao(this);
            return;
        }
        try {
            if ( requestCode==9 ) {
                // A ParseException from the permission chain lands in the warning below.
                if (pub.config.impressorablue) {
                    browseBluetoothDevice();
                }
                return;
            }
        } catch ( Exception e) {
            pub.Aviso(this, e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A chain request cancelled (no results) while the 1001 batch was pending goes on with
        // the batch's answer, whose first result is BLUETOOTH_CONNECT.
        if (requestCode == 1001 && cadeiaCancelada) requestCode = PERMISSION_BLUETOOTH_CONNECT;
        // Trace: BLUETOOTH_CONNECT (3) is asked while 1001 is pending and returns empty, so the
        // flag turns true; the 1001 answer then becomes code 3 and clears the flag because it has
        // results. A 1001 answer with no flag set stays 1001 and matches no case.
        cadeiaCancelada = requestCode != 1001 && grantResults.length == 0;

        // Only a granted first result moves on; a denial or empty result ends the chain, and the
        // callback does not run from here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                case PERMISSION_BLUETOOTH:
                case PERMISSION_BLUETOOTH_ADMIN:
                case PERMISSION_BLUETOOTH_CONNECT:
                case PERMISSION_BLUETOOTH_SCAN:
                    try {
                        // Reuses the callback saved on the first call, so either the next missing
                        // permission is asked or the callback runs. The override cannot declare
                        // ParseException, so it is rethrown unchecked.
                        checkBluetoothPermissions(this.onBluetoothPermissionsGranted);
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                    break;

            }
        }
    }

    /**
     * Asks for at most one missing permission per call, in a fixed order: below Android 12
     * BLUETOOTH then BLUETOOTH_ADMIN, from 12 on BLUETOOTH_CONNECT then BLUETOOTH_SCAN. The
     * callback is stored first because each answer comes later through onRequestPermissionsResult,
     * which calls this method again; when all permissions for the running version are held, the
     * callback runs at once within this call.
     */
    public void checkBluetoothPermissions(OnBluetoothPermissionsGranted onBluetoothPermissionsGranted) throws ParseException {
        this.onBluetoothPermissionsGranted = onBluetoothPermissionsGranted;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.BLUETOOTH},
                    PERMISSION_BLUETOOTH
            );
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.BLUETOOTH_ADMIN},
                    PERMISSION_BLUETOOTH_ADMIN
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(
                        this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.BLUETOOTH_CONNECT},
                    PERMISSION_BLUETOOTH_CONNECT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(
                        this, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.BLUETOOTH_SCAN},
                    PERMISSION_BLUETOOTH_SCAN);
        } else {
            // Permission has already been granted
            this.onBluetoothPermissionsGranted.onPermissionsGranted();
        }
    }

    /**
     * Work to run once the Bluetooth permissions are held; it may throw ParseException, so callers
     * of checkBluetoothPermissions must declare or catch it.
     */
    public interface OnBluetoothPermissionsGranted {
        void onPermissionsGranted() throws ParseException;
    }

    /**
     * On first use the dialog appears only after the user has answered every pending permission
     * request.
     */
    public void browseBluetoothDevice() throws ParseException {
        checkBluetoothPermissions(() -> {
            BluetoothConnection[] bluetoothDevicesList = (new BluetoothPrintersConnections()).getList();

            // With a null list no dialog is shown and pub.selectedDevice keeps its value.
            if (bluetoothDevicesList != null) {
                // Row 0 is the default entry, so with 2 devices the array holds 3 rows.
                final String[] items = new String[bluetoothDevicesList.length + 1];
                items[0] = "Default printer";
                int i = 0;
                for (BluetoothConnection device : bluetoothDevicesList) {
                    // From Android 12 on, without BLUETOOTH_CONNECT the whole picker is skipped, not
                    // just this name. Below 12 that permission does not exist.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        // Device names can't be read without BLUETOOTH_CONNECT
                        return;
                    }
                    // Pre-increment puts device k at row k+1: the first device goes to items[1],
                    // leaving items[0] for the default.
                    items[++i] = device.getDevice().getName();
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Bluetooth printer selection");
                alertDialog.setItems(
                        items,
                        (dialogInterface, i1) -> {
                            // Maps the tapped row back to the device list: row 0 gives -1 and
                            // clears the selection, row 2 gives bluetoothDevicesList[1].
                            int index = i1 - 1;
                            if (index == -1) {
                                pub.selectedDevice = null;
                            } else {
                                pub.selectedDevice = bluetoothDevicesList[index];
                            }
                        }
                );

                AlertDialog alert = alertDialog.create();
                // A tap outside leaves the dialog open; pub.selectedDevice changes only when a row
                // is tapped.
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }
        });
    }

}
