/*
 * Lets the user set up and toggle an FTP server that serves the media storage root folder. The
 * start/stop click handler checks the port and fills in defaults for an empty device name and
 * user. It makes up a random password when none is given, saves all four values to SystemConfig
 * and writes them back into the fields. It then starts the server only when WiFi is connected. The
 * ftpServer field is the only running state: the button label, the close confirmation on cancel or
 * back, and the stop in onDestroy all follow whether it is null. The views must be bound before
 * loadSettings runs, so onCreate binds them first.
 */
package com.bratania.ftpserver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.custom.ButtonEx;

import paths.PathKey;
import paths.PathManager;

import text.StringFormat;

import java.security.SecureRandom;

public class FTPManagerActivity extends GeoBaseActivity 
{
    /**
     * Null whenever no server runs; a failed start or stop also resets it to null, so the next
     * click tries a fresh start.
     */
    private FtpServer ftpServer;

    @BindView(R.id.edittext_devicename) EditText_new etDeviceName;
    @BindView(R.id.edittext_ftpUser) EditText_new etUser;
    @BindView(R.id.edittext_ftpPassword) EditText_new etPassword;
    @BindView(R.id.edittext_ftpPort) EditText_new etPort;

    @BindView(R.id.serviceStatus) TextView tvStatus;

    @OnClick(R.id.activity_button_startstopftp) void onBtnStartStopFTPClicked()
    {
        //Not started?
        if(ftpServer == null)
        {
            // Text that does not parse becomes -1 so the range check rejects it; for example "abc"
            // gives -1 and "80" stays 80, and both end with a message and no change to the server.
            int port = 2121;
            try
            {
                port = Integer.parseInt(String.valueOf(etPort.getText()));
            }
            catch(Exception e)
            {
                e.printStackTrace();
                port = -1;
            }

            //Is the port correct?
            if((port < 1025) || (port > 65535))
            {
                String msg = StringFormat.format("Please enter a port in the range: %d-%d.", 1025, 65535);
                tvStatus.setText(msg);
                return;
            }

            //Port
            port = 2121;
            try
            {
                port = Integer.parseInt(String.valueOf(etPort.getText()));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            if((port < 1025) || (port > 65535))
                port = 2121;

            //Device name
            String devicename = etDeviceName.getText().toString().trim();
            if(devicename.isEmpty())
                devicename = "MyDevice";

            //User
            String user = etUser.getText().toString().trim();
            if(user.isEmpty())
                user = "guest";

            //Password
            String password = etPassword.getText().toString().trim();
            // nextInt(10000) yields 0 to 9999, so a generated password is always five digits, from
            // 10000 to 19999.
            if(password.isEmpty()){
                SecureRandom r = new SecureRandom();
                int number = r.nextInt(10000) + 10000;
                password = String.valueOf(number);
            }

            //Store variables
            SystemConfig systemConfig = SystemConfig.getInstance();
            systemConfig.setFtpDevName(devicename);
            systemConfig.setFtpUser(user);
            systemConfig.setFtpPassword(password);
            systemConfig.setFtpPort(port);

            //Update view
            loadSettings();

            //Check WiFi
            final ConnectivityManager connectivityManager = (ConnectivityManager) this
                    .getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfoWifi.isConnected())
            {
                try
                {
                    String rootPath = PathManager.getInstance().getPath(PathKey.Folder_MediaStorageRoot);
                    ftpServer = new FtpServer(this, rootPath);
                    // User and password are read from the fields that loadSettings just refilled,
                    // so empty input has already been replaced by the saved defaults.
                    ftpServer.start(etUser.getText().toString(), etPassword.getText().toString(), port);
                    String ip = ftpServer.getServerIp();
                    tvStatus.setText(getString(R.string.servicestarted) + "\nServer IP: " + ip);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // Reset so the button keeps the start label and the next click starts over.
                    ftpServer = null;
                    showToastText("Error: could not start the FTP server.", false);
                }
            }
            else
            {
                // Returning skips updateStartStopButton, but ftpServer is still null and
                // loadSettings has already set the start label.
                tvStatus.setText("Please connect to a WiFi network first and then retry.");
                return;
            }
        }
        else
        {
            //Stop the server
            try
            {
                ftpServer.stop();
                ftpServer = null;
                tvStatus.setText(R.string.servicestopped);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Cleared even when stopping fails, so the activity treats the server as stopped
                // from now on.
                ftpServer = null;
                showToastText("Error: could not stop the FTP server.", false);
            }
        }

        //Update start / stop button
        updateStartStopButton();
    }

    @OnClick(R.id.button_cancel) void onBtnCancelClicked()
    {
        // While the server runs, leaving needs confirmation; confirming calls finish, and
        // onDestroy then stops the server.
        if(ftpServer != null)
            showCloseDialog();
        else
            finish();
    }

    private void updateStartStopButton()
    {
        // The label follows the running state, and the text is set through whichever of the two
        // view types the button matches.
        int resId = ftpServer == null ? R.string.textview_startftp : R.string.textview_stopftp;
        View view = findViewById(R.id.activity_button_startstopftp);
        if(view instanceof Button)
            ((Button)view).setText(resId);
        if(view instanceof ButtonEx)
            ((ButtonEx)view).setTextResId(resId);
    }

    private void showCloseDialog()
    {
        //Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setIcon(R.drawable.menu_icon_3_pressed)
                .setTitle(R.string.dialog_prompt)
                .setMessage(R.string.confirmcloseftpserver)
                .setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                                finish();
                            }
                        }
                )
                .setNegativeButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                            }
                        }
                );

        //Create
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed()
    {
        //Check if the server is being used
        if(ftpServer != null)
            showCloseDialog();
        else
            super.onBackPressed();
    }

    /**
     * Copies the four FTP settings from SystemConfig into the bound fields, with the port shown as
     * decimal text, then refreshes the button label to match ftpServer.
     */
    private void loadSettings()
    {
        SystemConfig systemConfig = SystemConfig.getInstance();
        etDeviceName.setText(systemConfig.getFtpDevName());
        etPort.setText(String.valueOf(systemConfig.getFtpPort()));
        etUser.setText(systemConfig.getFtpUser());
        etPassword.setText(systemConfig.getFtpPassword());

        //Update start / stop button
        updateStartStopButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Binding needs the views inflated here, and loadSettings needs the bound fields, so these
        // steps must stay in this order.
        setContentView(R.layout.activity_ftpserver);

        //Butter knife
        ButterKnife.bind(this, getWindow().getDecorView());

        //Load settings
        loadSettings();
    }

    /**
     * Stops a server that is still running so it does not outlive the activity, for example after
     * the close dialog's OK calls finish.
     */
    @Override
    protected void onDestroy()
    {
        //Call base
        super.onDestroy();

        //FTP OFF
        if(ftpServer != null)
        {
            ftpServer.stop();
            ftpServer = null;
        }
    }

}
