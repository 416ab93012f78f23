/*
 * Adds a wired Tuya camera or doorbell found on the local network. It shows search results in a
 * single-group list, reacts to search and pairing events posted on the EventBus, and registers the
 * chosen gateway with the backend. Events arrive only between onStart and onStop, and every
 * handler runs on the main thread. The first device-info reply triggers addWiredDevice, which maps
 * the gateway's warranty product type to a device type, checks the gateway's admin, stores the
 * device with the default pin code and adds it to the backend. A successful add refreshes the Tuya
 * home data and opens a naming dialog, and dismissing that dialog moves to the device management
 * page.
 */
package tw.evvedor.addDeviceTuya;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;
import tw.selvitro.model.PKUser;
import tw.selvitro.model.PKWarrantyCode;
import tw.selvitro.model.backend.ResponseDeviceInfo;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.evvedor.DeviceManagerModel;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.FragmentPkPair;
import tw.evvedor.LanDeviceAdapter;
import tw.evvedor.LanDeviceTypeGroupAdapter;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.calrinor.TuyaLib;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.log.Debug;

/**
 * 塗鴉有線新增
 */
public class FragmentWiredAddTuya extends FragmentPkPair
{
   public Context context;
   /**
    * Kept so showDeviceNameDialog can avoid opening a second dialog, and so renameDevice4 can
    * dismiss it after a name is confirmed.
    */
   public DialogDeviceName deviceNameDialog = null;
   /**
    * Set by the first device-info event and never cleared in this class, so each instance runs
    * addWiredDevice at most once. Later events only record their uid.
    */
   public boolean warrantyQueried = false;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = super.onCreateView(inflater,container,savedInstanceState);
      context = inflater.getContext();

      // Clears any list left from an earlier view before replacing it, so the adapter starts with
      // exactly one group item. stopSearchIndicator depends on that item being at position 0.
      if( group != null )
         group.clear();
      group = new ArrayList<>();

      group.add(new LanDeviceTypeGroupAdapter.LanDeviceTypeGroupItem(context,"", 2));

      // Search results start empty for each newly created view.
      lanSearchResults = new st_LanSearchInfo2[0];
      pendingResults = new ArrayList<>();
      mLanSearchListViewAdapter = new LanDeviceTypeGroupAdapter(context, group, lanSearchResults,mPairedUuids);
      mLanSearchListView.setAdapter(mLanSearchListViewAdapter);

      return view;
   }

   @Override
   @Subscribe(threadMode = ThreadMode.MAIN )
   public void onMessageEvent( LanSearchModel.TuyaWirelessDeviceFoundEvent tuyaWirelessDeviceFoundEvent )
   {
      Debug.logVerbose("Tuya有線搜尋__收到TuyaWirelessDeviceFoundEvent事件");
      // Resets the search counter in LanSearchModel as soon as a device is reported, before the
      // inherited handler processes the event.
      LanSearchModel.resetTuyaSearchCount();
      //重設進度圈圈
      setProgressVisible( false );

      handleTuyaDeviceFound( tuyaWirelessDeviceFoundEvent );
   }

   @Override
   public void onStart()
   {
      super.onStart();
      // The isRegistered checks stop repeated start or stop calls from registering twice, which
      // EventBus rejects with an exception, or from unregistering an absent subscriber.
      if(!EventBus.getDefault().isRegistered(this))
         EventBus.getDefault().register(this);
   }

   @Override
   public void onStop()
   {
      super.onStop();
      if(EventBus.getDefault().isRegistered(this))
         EventBus.getDefault().unregister(this);
   }

   @Override
   @Subscribe(threadMode = ThreadMode.MAIN )
   public void onMessageEvent( LanDeviceAdapter.OnStartAddTuyaWirelessDeviceEvent onStartAddTuyaWirelessDeviceEvent)
   {
      Debug.logVerbose("Tuya有線搜尋__收到OnStartAddTuyaWirelessDeviceEvent事件");

      //重設進度圈圈
      setProgressVisible( false );

      startTuyaWirelessPairing( onStartAddTuyaWirelessDeviceEvent.getHgwBean() );
   }

   @Override
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onMessageEvent( LanSearchModel.TuyaWirelessOtherStatusEvent tuyaWirelessOtherStatusEvent )
   {
      Debug.logVerbose("Tuya有線新增__收到例外Event事件 = "+tuyaWirelessOtherStatusEvent.getDeviceId()+"__msg = "+tuyaWirelessOtherStatusEvent.getStatusText());
      LanSearchModel.resetTuyaSearchCount();
      // Treats any other status as the end of this attempt, so the list selection is cleared and
      // the user sees the status text.
      stopSearchIndicator();

      setProgressVisible( false );

      Toast.makeText(context, tuyaWirelessOtherStatusEvent.getStatusText(),Toast.LENGTH_LONG).show();
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onMessageEvent( BackendRestCmdModel.DeviceInfoCallbackEvent event )
   {
      // Returns early when the throwable check fails. Otherwise even a reply that fails
      // checkResponse, such as a 404, falls through and still has its uid recorded below.
      if (!HttpURLConnectionModel.checkNoThrowableWithDefault(
         context,
         event,
         null))
         return;

      if( HttpURLConnectionModel.checkResponse( event, null ) )
      {
      }
      else
      {
         if (event.getResponse() != null)
         {
            if (event.getResponse().code() == 404)
            {
            }
            else
               Debug.logError("Received known response, need double check, response code = " + event.getResponse().code());
         }
      }
      String uid = event.getUid();
      mPairedUuids.add( uid );
      // The result of this warranty lookup is discarded; addWiredDevice reads the warranty for
      // gwUuid on its own.
      SharedPreferencesDatabase.getInstance().getWarranty(uid);

      //如果是第一次獲取後台資訊，後續的不再處理
      if( !warrantyQueried )
      {
         warrantyQueried = true;

         addWiredDevice();
      }
   }

   private void addWiredDevice()
   {
      Debug.logVerbose("開始_有線_新增塗鴉設備至Powertech後台");
      // gwUuid comes from the base fragment and must be non-empty. Otherwise the precondition
      // failure is reported and nothing is added.
      if( gwUuid == null || gwUuid.isEmpty() )
      {
         Debug.invalidPrecondition();
         return;
      }
      else
      {
         String deviceType = null;
         PKWarrantyCode warrantyCode = SharedPreferencesDatabase.getInstance().getWarranty(gwUuid);
         // If the warranty check rejects the code, the flow ends with the list selection cleared.
         if(!tw.evvedor.model.wrapper.PKWarrantyCode.isCodeValid(warrantyCode))
         {
            stopSearchIndicator();
            Debug.logError(gwUuid + " is not support warrantyCode, warrantyCode = " + warrantyCode.getProductType());
            return;
         }
         else
         {

            // Maps the warranty product type to the device type used for the connection and the
            // device store. For example, "245" gives "DOME2" and "187" gives "TuyaBell". Any
            // unlisted type gives an empty string, and the flow still continues.
            switch (warrantyCode.getProductType())
            {
               case "186":
               case "187":
               case "244":
                  deviceType = "TuyaBell";
                  break;
               case "188":
               case "245":
                  deviceType = "DOME2";
                  break;
               case "189":
               case "246":
                  deviceType = "DOME1";
                  break;
               case "190":
               case "247":
                  deviceType = "BULLET1";
                  break;
               default:
                  deviceType = "";
                  break;
            }
         }
         // Copied to an effectively final local because the anonymous callbacks below read it.
         String finalDeviceType = deviceType;

         // Only a Tuya connection can go on. Any other connection type, or null, clears the
         // selection and stops.
         IConnection connection = LanSearchModel.resolveConnection(gwUuid,finalDeviceType);
         if (!(connection instanceof TuyaConnection))
         {
            stopSearchIndicator();
            Debug.invalidPrecondition();
            return;
         }
         //check if the gateway is belongs to this physical account
         tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(gwUuid, new BackendRestCmdModel.IDeviceInfoCallbackHandleInUIThread()
         {
            @Override
            public void onFinished(BackendRestCmdModel.DeviceInfoCallbackEvent event)
            {
               Response<ResponseDeviceInfo> response = event.getResponse();
               boolean isSuccess = HttpURLConnectionModel.checkResponse(event, null);
               // A failed or empty device-info reply does nothing here, and the list selection
               // stays as it is.
               if(isSuccess && response != null)
               {
                  if(response.body() instanceof ResponseDeviceInfo)
                  {
                     ResponseDeviceInfo responseDeviceInfo = (ResponseDeviceInfo) event.getResponse().body();
                     if(event.getResponse() != null && event.getResponse().body() != null)
                     {
                        PKUser pkUser = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
                        // The gateway counts as another user's only when the backend names an
                        // admin that differs from the logged-in account. A null admin, or one that
                        // matches, goes on to add the device.
                        if( responseDeviceInfo.getAdminUser() != null && !responseDeviceInfo.getAdminUser().equals(pkUser.getAccount()))
                        {
                           //show warning dialog
                           if (responseDeviceInfo.getAdminUser() != null)
                           {
                              stopSearchIndicator();
                              showWarningDialog();
                           }
                           else
                           {
                              stopSearchIndicator();
                           }

                        }
                        else
                        {
                           //使用預設的Pin Code
                           String defaultPinCode = TuyaLib.defaultCode;
                           // The default Tuya pin code is set on the connection before the device
                           // is created, and it is recorded again on the device as the logged pin.
                           connection.setPinCode(defaultPinCode.getBytes());
                           PKDevice pkDevice = DeviceManagerModel.addOrUpdateDevice(context, connection, finalDeviceType, null);
                           if(pkDevice == null )
                           {
                              stopSearchIndicator();
                              Debug.invalidPrecondition();
                              return;
                           }
                           Debug.logVerbose("U4新增塗鴉_pkDevice = "+new Gson().toJson(pkDevice));
                           pkDevice.setPinCodeLogged(TuyaLib.defaultCode);
                           PKApplication.addDeviceToBackend(pkDevice, new BackendRestCmdModel.IDeviceAddCallbackHandleInUIThread() {
                              @Override
                              public void onFinished(BackendRestCmdModel.DeviceAddCallbackEvent event)
                              {
                                 Debug.logVerbose("新增塗鴉設備至powertech後台成功 = "+event.getUid());
                                 // The custom handler reports whether it dealt with the error.
                                 // Code -1102 shows the gateway-exists toast, -1136 is absorbed
                                 // silently, and any other code with an error body clears the list
                                 // selection. A false result from checkResponseWithDefault ends
                                 // this callback.
                                 if(!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, new HttpURLConnectionModel.CustomerHttpCmdErrorHandle()
                                 {
                                    @Override
                                    public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent event, Response response, String errorMessage, int resultCode)
                                    {
                                       boolean isHandled = false;
                                       if(event.getErrorResponseBody() != null) {
                                          int errorCode = event.getErrorResponseBody().getErrorCode();
                                          switch (errorCode) {
                                             case -1102:
                                                Toast.makeText(context,  getString(R.string.toast_E_ADMIN_GATEWAY_EXIST), Toast.LENGTH_SHORT).show();
                                                isHandled = true;
                                                break;
                                             case -1136:
                                                isHandled = true;
                                                break;
                                          }
                                          if (!isHandled) {
                                             //any other error: clear the selection
                                             ((LanDeviceTypeGroupAdapter.LanDeviceTypeGroupItem) mLanSearchListViewAdapter.getItem(0)).getAdapter().clearSelection();
                                          }
                                       }
                                       return isHandled;
                                    }
                                 }))
                                    return;
                                 // Only a reply with a body and a status other than 404 counts as
                                 // success. In that case the Tuya home detail is reloaded, then
                                 // the naming dialog opens.
                                 if( event.getResponse() != null && event.getResponse().body() != null )
                                 {
                                    if (event.getResponse().code() == 404)
                                       return;
                                    Debug.logVerbose("新增塗鴉設備至powertech後台成功 = "+event.getUid());
                                    TuyaLib.initHomeDetail(PKApplication.getAppContext());
                                    showDeviceNameDialog();
                                 }
                              }
                           });
                        }

                     }
                  }
               }
            }
         });

      }
   }

   /**
    * Clears the selection in the adapter of the single group created in onCreateView. It is called
    * when an add attempt is abandoned.
    */
   private void stopSearchIndicator()
   {
      ((LanDeviceTypeGroupAdapter.LanDeviceTypeGroupItem) mLanSearchListViewAdapter.getItem(0)).getAdapter().clearSelection();
   }

   private void renameDevice4(PKDevice pkDevice, String name)
   {
      // Closes the dialog, applies the name locally, queues the backend rename for gwUuid and
      // renames the Tuya device. Both Tuya callbacks are empty, so the outcome of the Tuya rename
      // is not reported.
      deviceNameDialog.dismissAllowingStateLoss();
      pkDevice.setDeviceName(name);

      BackendRestCmdModel.enqueueCmdModifyDevName(PKApplication.getRuntimeData(),
      SharedPreferencesDatabase.getInstance(),
      gwUuid,
      name,
      null );

      // Looks up the Tuya device id through FamilyManager by gwUuid, so the device must already be
      // in the current home's device list.
      ThingHomeSdk.newDeviceInstance(FamilyManager.getInstance(PKApplication.getAppContext()).getDeviceByUuid(gwUuid).getDevId()).renameDevice(name, new IResultCallback()
      {
         @Override
         public void onError(String code, String error)
         {
         }

         @Override
         public void onSuccess()
         {
         }
      });
   }

   private void showDeviceNameDialog(  )
   {
      // Returns early if a naming dialog is already showing, so repeated success callbacks do not
      // stack dialogs.
      if((deviceNameDialog != null ) && (deviceNameDialog.isVisible()))
         return;
      PKDevice pkDevice = PKApplication.getDeviceByUuid(gwUuid);
      if(pkDevice ==null )
      {
         Debug.logVerbose("TAG UUID = "+gwUuid);
         Debug.invalidPrecondition();
         return;
      }
      // The dialog opens with the device's current display name, and dismissing it leads to the
      // device management page.
      deviceNameDialog = DialogDeviceName.newInstance(getContext(), pkDevice.getDisplayName());

      deviceNameDialog.setDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialogInterface) {
            //新增成功進入設備管理頁
            EventBus.getDefault().post( new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()) );
         }
      });

      deviceNameDialog.setConfirmListener( (String name) -> renameDevice4( pkDevice, name ));
      deviceNameDialog.showDialog(getChildFragmentManager());

      Debug.logVerbose("更改成功");
   }

   public static FragmentWiredAddTuya newInstance(int viewCreatedTo, int lanSearchType)
   {
      // Stores both values in the arguments bundle so they survive fragment re-creation.
      Bundle args = new Bundle();
      args.putInt("View Created To", viewCreatedTo);
      args.putInt("Lan search type", lanSearchType);
      FragmentWiredAddTuya fragment = new FragmentWiredAddTuya();
      fragment.setArguments(args);
      return fragment;
   }


}
