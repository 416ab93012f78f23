/*
 * Collects the Wi-Fi network and password for pairing a device by QR code. It then fetches an
 * activator token from the Tuya cloud before switching to the QR display page. Clicking the
 * network detail opens the system Wi-Fi settings, and the connect button starts the token request
 * once the inherited readiness check passes. requestTuyaToken and reLogin call each other: a
 * missing session or a failed fetch triggers a login, and a successful login asks for the token
 * again. The tokenRetried flag bounds the failure path, and the token is kept in activatorToken
 * for the QR page.
 */
package tw.evvedor.addDeviceTuya;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thingclips.smart.android.user.api.ILoginCallback;
import com.thingclips.smart.android.user.bean.User;
import com.thingclips.smart.sdk.api.IThingActivatorGetToken;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.PKUser;
import tw.evvedor.FragmentPkPair;
import tw.evvedor.PKApplication;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.calrinor.TuyaLib;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.log.Debug;

public class FragmentQRCodeAddTuyaWifiSetting extends FragmentPkPair
{
    /**
     * Holds the token from the last successful fetch and is empty until then. It is passed to the
     * QR page together with the entered SSID and password.
     */
    public String activatorToken="";

    /**
     * True once a failed fetch has used its single re-login. It is cleared on each connect click
     * and on each successful fetch, so a later attempt gets its own retry.
     */
    private boolean tokenRetried=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=super.onCreateView(inflater,container,savedInstanceState);
        ssidDetail.setVisibility(View.VISIBLE);
        ssidDetail.setOnClickListener(this::openWifiSettings);
        Btn_Connect.setOnClickListener(this::onNextClicked);
        return view;
    }

    private void openWifiSettings(View v)
    {
        Intent intent=new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private void onNextClicked(View v)
    {
        if(isReadyToConnect())
        {
            tokenRetried=false;
            requestTuyaToken();
        }
        else
        {
            Debug.logVerbose("Debug : No Wifi");
        }
    }

    public static FragmentQRCodeAddTuyaWifiSetting newInstance()
    {
        Bundle args=new Bundle();
        args.putInt("View Created To", 2);

        FragmentQRCodeAddTuyaWifiSetting fragment=new FragmentQRCodeAddTuyaWifiSetting();
        fragment.setArguments(args);
        return fragment;
    }

    public final void openQrCodePage()
    {
            Debug.logVerbose("進入Tuya QRCode顯示頁");
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentQRCodeAddTuya.newInstance(this.ssid.getText().toString(),et_password.getText().toString(),this.activatorToken)));
    }

    public final void requestTuyaToken()
    {
        Debug.logVerbose("Tuya新增_WIFI設定頁____HomeID = "+FamilyManager.getInstance(PKApplication.getAppContext()).getCurrentHomeId());
        // Without a session the fetch is deferred to reLogin, whose success callback calls back
        // into this method.
        if(!TuyaLib.isTuyaLoggedIn())
        {
            reLogin();
            return;
        }
        TuyaLib.fetchActivatorToken(PKApplication.getAppContext(),new IThingActivatorGetToken()
        {
            @Override
            public void onSuccess(String token)
            {
                Debug.logVerbose("Tuya新增_WIFI設定頁____取得塗鴉後台Token"+token);
                tokenRetried=false;
                activatorToken=token;
                openQrCodePage();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg)
            {
               Debug.logVerbose("Tuya新增_WIFI設定頁____取得塗鴉後台Token 失敗 可能要另外處理 = "+errorCode+"  _____ = "+errorMsg);
               // A failed fetch leads to a re-login, and a successful re-login fetches again. This
               // happens only once; a second failed fetch stops the flow.
               if(!tokenRetried)
               {
                   tokenRetried=true;
                   reLogin();
               }
            }
        });
    }

    /**
     * 重新登入
     */
    public final void reLogin()
    {
        PKUser pkUser= SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        // Logs in with the stored user's account and id. On error it only logs, so the pairing
        // flow stops there and the user sees no message.
        TuyaLib.loginOrRegister("886", pkUser.getAccount(), pkUser.getId(), new ILoginCallback()
        {
            @Override
            public void onSuccess(User user)
            {
                Debug.logVerbose("Tuya新增_WIFI設定頁__重新登入成功");
                requestTuyaToken();
            }
            @Override
            public void onError(String code, String error)
            {
                Debug.logVerbose("Tuya新增_WIFI設定頁__重新登入成功失敗 = "+code+"    __Error = "+error);
            }
        });
    }
}
