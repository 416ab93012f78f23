/*
 * Wires a device-control fragment to its inflated layout. The constructor looks up each required
 * view in source by resource id, stores it in the matching field of target, and attaches debounced
 * click listeners that forward taps to the target's handler methods. The eight View fields here
 * keep the clickable views so that unbind can detach their listeners after it has already nulled
 * the target's own fields. unbind works once after construction: it nulls this.target first, so a
 * second call throws IllegalStateException. A missing view or a wrong type makes construction
 * throw instead of leaving a field null.
 */
package tw.evvedor.devicecontrol;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.ToggleButton;
import androidx.appcompat.widget.ToggleGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.tutk.IOTC.Monitor;

import tw.evvedor.R;

public class BaseFragmentDevice_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. The constructor sets it, and unbind nulls it first, using it as the
   * only marker that the binding is still live.
   */
  public BaseFragmentDevice target;

  /**
   * Accept-call view, kept only so unbind can remove its click listener; no field on target
   * receives it.
   */
  public View acceptPhoneButton;

  /**
   * Cancel-call view, held for the same reason as acceptPhoneButton.
   */
  public View cancelPhoneButton;

  /**
   * Same object as target.viewBackgroundBlack. This separate copy is needed because unbind nulls
   * the target's fields before it detaches listeners.
   */
  public View backgroundBlackView;

  /**
   * Same object as target.tutkMonitor, kept untyped so unbind can remove its listener.
   */
  public View tutkMonitorView;

  /**
   * Same object as target.mGWellp2pViewFrameLayout, kept so unbind can remove its listener.
   */
  public View p2pFrameView;

  /**
   * This field and the next two mirror screenTurnHorizontal, screenTurnVertical and zoomSwitch on
   * the target, so their listeners can still be removed after those target fields are cleared.
   */
  public View screenTurnHorizontalView;

  public View screenTurnVerticalView;

  public View zoomSwitchView;

  /**
   * Must run on the main thread because it sets click listeners on views in source. Source must
   * contain every id looked up below; otherwise construction throws partway and no binding is
   * returned, though fields already assigned on target stay set.
   */
  @UiThread
  public BaseFragmentDevice_ViewBinding(BaseFragmentDevice target, View source) {
    this.target = target;

    // Reused scratch reference. Each clickable view is first found untyped, so the same object can
    // be cast for the target field, saved for unbind and given a listener.
    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent from source or the
    // view is not of the given class, and the error names the quoted field. The string is used
    // only in that message.
    target.clGateControlArea = Utils.findRequiredViewAsType(source, R.id.cl_gate_control_area, "field 'clGateControlArea'", ConstraintLayout.class);
    target.tvTopMessage = Utils.findRequiredViewAsType(source, R.id.tv_top_message, "field 'tvTopMessage'", TextView.class);
    target.tbgroupConnectionSelector = Utils.findRequiredViewAsType(source, R.id.tbgroup_connection_selector, "field 'tbgroupConnectionSelector'", ToggleGroup.class);
    target.frameLayoutSpeace = Utils.findRequiredViewAsType(source, R.id.frame_layout_speace, "field 'frameLayoutSpeace'", FrameLayout.class);
    target.tbConnectionNet = Utils.findRequiredViewAsType(source, R.id.tb_connection_net, "field 'tbConnectionNet'", ToggleButton.class);
    target.tbConnectionBt = Utils.findRequiredViewAsType(source, R.id.tb_connection_bt, "field 'tbConnectionBt'", ToggleButton.class);
    target.tvBottomMessage = Utils.findRequiredViewAsType(source, R.id.tv_bottom_message, "field 'tvBottomMessage'", TextView.class);
    target.imgDeviceStatus = Utils.findRequiredViewAsType(source, R.id.img_device_status, "field 'imgDeviceStatus'", ImageView.class);
    target.tvTopErrorMessage = Utils.findRequiredViewAsType(source, R.id.tv_top_error_message, "field 'tvTopErrorMessage'", TextView.class);
    target.clDeviceControlTopArea = Utils.findRequiredViewAsType(source, R.id.cl_device_control_top_area, "field 'clDeviceControlTopArea'", ConstraintLayout.class);
    target.imgSpecialStatusImage = Utils.findRequiredViewAsType(source, R.id.img_special_status_image, "field 'imgSpecialStatusImage'", ImageView.class);
    target.tvSpecialStatusMsg = Utils.findRequiredViewAsType(source, R.id.tv_special_status_msg, "field 'tvSpecialStatusMsg'", TextView.class);
    target.clSpecialStatusArea = Utils.findRequiredViewAsType(source, R.id.cl_special_status_area, "field 'clSpecialStatusArea'", ConstraintLayout.class);
    target.imgBtnOpen = Utils.findRequiredViewAsType(source, R.id.img_btn_open, "field 'imgBtnOpen'", Button.class);
    target.imgBtnClose = Utils.findRequiredViewAsType(source, R.id.img_btn_close, "field 'imgBtnClose'", Button.class);
    target.imgBtnWalk = Utils.findRequiredViewAsType(source, R.id.img_btn_walk, "field 'imgBtnWalk'", Button.class);
    target.imgBtnPause = Utils.findRequiredViewAsType(source, R.id.img_btn_pause, "field 'imgBtnPause'", Button.class);
    target.imgBtnLedLight = Utils.findRequiredViewAsType(source, R.id.id_7f0a01ec, "field 'imgBtnLedLight'", Button.class);
    target.clPhoneCallArea = Utils.findRequiredViewAsType(source, R.id.cl_phone_call_area, "field 'clPhoneCallArea'", ConstraintLayout.class);
    target.clDeviceControlBottomArea = Utils.findRequiredViewAsType(source, R.id.cl_device_control_bottom_area, "field 'clDeviceControlBottomArea'", ConstraintLayout.class);
    target.guidelineBottomOfTopArea = Utils.findRequiredViewAsType(source, R.id.guideline_bottom_of_top_area, "field 'guidelineBottomOfTopArea'", Guideline.class);
    target.guidelineTopOfBottomArea = Utils.findRequiredViewAsType(source, R.id.guideline_top_of_bottom_area, "field 'guidelineTopOfBottomArea'", Guideline.class);
    target.pbTopProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_top_progress_bar, "field 'pbTopProgressBar'", ProgressBar.class);
    // The description names both the field and the click handler, so a missing view is reported
    // against both uses. No cast is needed because the field is a plain View.
    view = Utils.findRequiredView(source, R.id.view_background_black, "field 'viewBackgroundBlack' and method 'onIPCamStreamViewClicked'");
    target.viewBackgroundBlack = view;
    backgroundBlackView = view;
    // Butter Knife's DebouncingOnClickListener drops further clicks until the main thread has run
    // once more. Its gate is shared by every such listener, so taps on two bound views before that
    // point produce only one handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the constructor's target parameter, not this.target. The listener therefore keeps
        // working, and keeps the fragment reachable, until unbind removes it.
        target.onIPCamStreamViewClicked();
      }
    });
    // Looked up untyped, then cast with castView, which throws IllegalStateException if the view
    // is not a Monitor. The untyped reference is the one stored and given the listener.
    view = Utils.findRequiredView(source, R.id.tuya_monitor, "field 'tutkMonitor' and method 'onIPCamStreamViewClicked'");
    target.tutkMonitor = Utils.castView(view, R.id.tuya_monitor, "field 'tutkMonitor'", Monitor.class);
    tutkMonitorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIPCamStreamViewClicked();
      }
    });
    // Third stream surface wired to onIPCamStreamViewClicked. A tap on the background, on the
    // Monitor or on this frame reaches the same handler, so the handler cannot tell which view was
    // touched.
    view = Utils.findRequiredView(source, R.id.gwellp2p_view_frame_layout, "field 'mGWellp2pViewFrameLayout' and method 'onIPCamStreamViewClicked'");
    target.mGWellp2pViewFrameLayout = Utils.castView(view, R.id.gwellp2p_view_frame_layout, "field 'mGWellp2pViewFrameLayout'", FrameLayout.class);
    p2pFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIPCamStreamViewClicked();
      }
    });
    // Typed lookups with no listener need no View field here; unbind only nulls them on the
    // target.
    target.mIvAlarmImage = Utils.findRequiredViewAsType(source, R.id.iv_alarm_image, "field 'mIvAlarmImage'", ImageView.class);
    target.mLottieImgPhoneCall = Utils.findRequiredViewAsType(source, R.id.lottie_img_phone_call, "field 'mLottieImgPhoneCall'", LottieAnimationView.class);
    // Orientation controls: horizontal and vertical each get their own handler, and both are cast
    // to ImageView.
    view = Utils.findRequiredView(source, R.id.screen_turn_horizontal, "field 'screenTurnHorizontal' and method 'onScreenTurnHorizontalClicked'");
    target.screenTurnHorizontal = Utils.castView(view, R.id.screen_turn_horizontal, "field 'screenTurnHorizontal'", ImageView.class);
    screenTurnHorizontalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScreenTurnHorizontalClicked();
      }
    });
    target.playbackStatus = Utils.findRequiredViewAsType(source, R.id.playback_status, "field 'playbackStatus'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.screen_turn_vertical, "field 'screenTurnVertical' and method 'onScreenTurnVerticalClicked'");
    target.screenTurnVertical = Utils.castView(view, R.id.screen_turn_vertical, "field 'screenTurnVertical'", ImageView.class);
    screenTurnVerticalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScreenTurnVerticalClicked();
      }
    });
    // Zoom toggle, bound the same way as the orientation controls above.
    view = Utils.findRequiredView(source, R.id.zoom_switch, "field 'zoomSwitch' and method 'onZoomSwitchClicked'");
    target.zoomSwitch = Utils.castView(view, R.id.zoom_switch, "field 'zoomSwitch'", ImageView.class);
    zoomSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZoomSwitchClicked();
      }
    });
    target.topControlPanel = Utils.findRequiredViewAsType(source, R.id.top_control_panel, "field 'topControlPanel'", ConstraintLayout.class);
    target.llControlPageBottomLayout = Utils.findRequiredViewAsType(source, R.id.ll_control_page_bottom_layout, "field 'llControlPageBottomLayout'", LinearLayout.class);
    target.imgControlPageBottomExternal = Utils.findRequiredViewAsType(source, R.id.img_control_page_bottom_external, "field 'imgControlPageBottomExternal'", ImageView.class);
    target.imgControlPageBottomChowBellEx = Utils.findRequiredViewAsType(source, R.id.img_control_page_bottom_chow_bell_ex, "field 'imgControlPageBottomChowBellEx'", ImageView.class);
    target.imgControlPageBottomLed = Utils.findRequiredViewAsType(source, R.id.img_control_page_bottom_led, "field 'imgControlPageBottomLed'", ImageView.class);
    target.imgControlPageBottomAccessoriesLed = Utils.findRequiredViewAsType(source, R.id.img_control_page_bottom_accessories_led, "field 'imgControlPageBottomAccessoriesLed'", ImageView.class);
    target.imgControlPageBottomAccessoriesCam = Utils.findRequiredViewAsType(source, R.id.img_control_page_bottom_accessories_cam, "field 'imgControlPageBottomAccessoriesCam'", ImageView.class);
    target.imgControlPageBottomCalendar = Utils.findRequiredViewAsType(source, R.id.img_control_page_bottom_calendar, "field 'imgControlPageBottomCalendar'", ImageView.class);
    target.imgControlPageBottomMotionDetect = Utils.findRequiredViewAsType(source, R.id.img_control_page_bottom_motion_detect, "field 'imgControlPageBottomMotionDetect'", ImageView.class);
    target.imgControlPageBottomLive = Utils.findRequiredViewAsType(source, R.id.img_control_page_bottom_live, "field 'imgControlPageBottomLive'", ImageView.class);
    target.imgControlPageBottomMicroPhone = Utils.findRequiredViewAsType(source, R.id.img_control_page_bottom_micro_phone, "field 'imgControlPageBottomMicroPhone'", ImageView.class);
    target.mTuyaCameraVideoLayout = Utils.findRequiredViewAsType(source, R.id.tuya_camera_video_layout, "field 'mTuyaCameraVideoLayout'", RelativeLayout.class);
    target.areaTuyaRetry = Utils.findRequiredViewAsType(source, R.id.area_tuya_retry, "field 'areaTuyaRetry'", ConstraintLayout.class);
    target.imgTuyaRetry = Utils.findRequiredViewAsType(source, R.id.img_tuya_retry, "field 'imgTuyaRetry'", ImageView.class);
    target.tvTuyaRetry = Utils.findRequiredViewAsType(source, R.id.tv_tuya_retry, "field 'tvTuyaRetry'", TextView.class);
    target.tvTuyaRetryMsg = Utils.findRequiredViewAsType(source, R.id.tv_tuya_retry_msg, "field 'tvTuyaRetryMsg'", TextView.class);
    target.topVideoResolution = Utils.findRequiredViewAsType(source, R.id.top_video_resolution, "field 'topVideoResolution'", ImageView.class);
    target.topVideoSound = Utils.findRequiredViewAsType(source, R.id.top_video_sound, "field 'topVideoSound'", ImageView.class);
    target.topVideoSpeak = Utils.findRequiredViewAsType(source, R.id.top_video_speak, "field 'topVideoSpeak'", ImageView.class);
    target.tuyaScreenVertical = Utils.findRequiredViewAsType(source, R.id.tuya_screen_vertical, "field 'tuyaScreenVertical'", ImageView.class);
    target.tvPlaybackMsg = Utils.findRequiredViewAsType(source, R.id.tv_playback_msg, "field 'tvPlaybackMsg'", TextView.class);
    target.tvNoPlaybackData = Utils.findRequiredViewAsType(source, R.id.tv_no_playback_data, "field 'tvNoPlaybackData'", TextView.class);
    target.imgPlaybackRecord = Utils.findRequiredViewAsType(source, R.id.img_playback_record, "field 'imgPlaybackRecord'", ImageView.class);
    target.bottomareaTuyaDirectionControl = Utils.findRequiredViewAsType(source, R.id.bottomarea_tuya_direction_control, "field 'bottomareaTuyaDirectionControl'", ConstraintLayout.class);
    target.btnTuyaDirectionControl = Utils.findRequiredViewAsType(source, R.id.btn_tuya_direction_control, "field 'btnTuyaDirectionControl'", ImageView.class);
    target.btnTuyaDirectionRestore = Utils.findRequiredViewAsType(source, R.id.btn_tuya_direction_restore, "field 'btnTuyaDirectionRestore'", ImageView.class);
    // The four direction views are fetched with findRequiredView and no cast, so these target
    // fields must accept a plain View.
    target.viewTuyaDirectionUp = Utils.findRequiredView(source, R.id.view_tuya_direction_up, "field 'viewTuyaDirectionUp'");
    target.viewTuyaDirectionDown = Utils.findRequiredView(source, R.id.view_tuya_direction_down, "field 'viewTuyaDirectionDown'");
    target.viewTuyaDirectionLeft = Utils.findRequiredView(source, R.id.view_tuya_direction_left, "field 'viewTuyaDirectionLeft'");
    target.viewTuyaDirectionRight = Utils.findRequiredView(source, R.id.view_tuya_direction_right, "field 'viewTuyaDirectionRight'");
    target.btnTuyaVoice = Utils.findRequiredViewAsType(source, R.id.btn_tuya_voice, "field 'btnTuyaVoice'", ImageView.class);
    target.btnTuyaDirection = Utils.findRequiredViewAsType(source, R.id.btn_tuya_direction, "field 'btnTuyaDirection'", ImageView.class);
    target.clPlayBackArea = Utils.findRequiredViewAsType(source, R.id.cl_play_back_area, "field 'clPlayBackArea'", ConstraintLayout.class);
    target.rvPlayBack = Utils.findRequiredViewAsType(source, R.id.rv_play_back, "field 'rvPlayBack'", RecyclerView.class);
    // Method-only binding: the description names just the handler, no target field is assigned,
    // and acceptPhoneButton is the only reference unbind can use to detach the listener.
    view = Utils.findRequiredView(source, R.id.img_btn_accept_phone, "method 'onImgBtnAcceptPhoneClicked'");
    acceptPhoneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImgBtnAcceptPhoneClicked();
      }
    });
    // Cancel-call button, bound the same way as the accept button.
    view = Utils.findRequiredView(source, R.id.img_btn_cancel_phone, "method 'onImgBtnCancelPhoneClicked'");
    cancelPhoneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImgBtnCancelPhoneClicked();
      }
    });
  }

  /**
   * Reverses the constructor. It clears the fragment's view fields, then detaches the eight click
   * listeners so those views no longer reach the fragment.
   */
  @Override
  public void unbind() {
    BaseFragmentDevice target = this.target;
    // Guards against a second unbind. this.target is the only flag, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views, so the binding has already dropped its reference to the fragment
    // even if a later line throws.
    this.target = null;

    // Only the target's fields are nulled. The views themselves stay in the layout, so nothing is
    // removed from the hierarchy.
    target.clGateControlArea = null;
    target.tvTopMessage = null;
    target.tbgroupConnectionSelector = null;
    target.frameLayoutSpeace = null;
    target.tbConnectionNet = null;
    target.tbConnectionBt = null;
    target.tvBottomMessage = null;
    target.imgDeviceStatus = null;
    target.tvTopErrorMessage = null;
    target.clDeviceControlTopArea = null;
    target.imgSpecialStatusImage = null;
    target.tvSpecialStatusMsg = null;
    target.clSpecialStatusArea = null;
    target.imgBtnOpen = null;
    target.imgBtnClose = null;
    target.imgBtnWalk = null;
    target.imgBtnPause = null;
    target.imgBtnLedLight = null;
    target.clPhoneCallArea = null;
    target.clDeviceControlBottomArea = null;
    target.guidelineBottomOfTopArea = null;
    target.guidelineTopOfBottomArea = null;
    target.pbTopProgressBar = null;
    target.viewBackgroundBlack = null;
    target.tutkMonitor = null;
    target.mGWellp2pViewFrameLayout = null;
    target.mIvAlarmImage = null;
    target.mLottieImgPhoneCall = null;
    target.screenTurnHorizontal = null;
    target.playbackStatus = null;
    target.screenTurnVertical = null;
    target.zoomSwitch = null;
    target.topControlPanel = null;
    target.llControlPageBottomLayout = null;
    target.imgControlPageBottomExternal = null;
    target.imgControlPageBottomChowBellEx = null;
    target.imgControlPageBottomLed = null;
    target.imgControlPageBottomAccessoriesLed = null;
    target.imgControlPageBottomAccessoriesCam = null;
    target.imgControlPageBottomCalendar = null;
    target.imgControlPageBottomMotionDetect = null;
    target.imgControlPageBottomLive = null;
    target.imgControlPageBottomMicroPhone = null;
    target.mTuyaCameraVideoLayout = null;
    target.areaTuyaRetry = null;
    target.imgTuyaRetry = null;
    target.tvTuyaRetry = null;
    target.tvTuyaRetryMsg = null;
    target.topVideoResolution = null;
    target.topVideoSound = null;
    target.topVideoSpeak = null;
    target.tuyaScreenVertical = null;
    target.tvPlaybackMsg = null;
    target.tvNoPlaybackData = null;
    target.imgPlaybackRecord = null;
    target.bottomareaTuyaDirectionControl = null;
    target.btnTuyaDirectionControl = null;
    target.btnTuyaDirectionRestore = null;
    target.viewTuyaDirectionUp = null;
    target.viewTuyaDirectionDown = null;
    target.viewTuyaDirectionLeft = null;
    target.viewTuyaDirectionRight = null;
    target.btnTuyaVoice = null;
    target.btnTuyaDirection = null;
    target.clPlayBackArea = null;
    target.rvPlayBack = null;

    // None of the eight fields is null here, because the constructor throws before returning if
    // any lookup fails, so no null checks are needed. Clearing each listener ends the listener's
    // hold on the fragment.
    backgroundBlackView.setOnClickListener(null);
    backgroundBlackView = null;
    tutkMonitorView.setOnClickListener(null);
    tutkMonitorView = null;
    p2pFrameView.setOnClickListener(null);
    p2pFrameView = null;
    screenTurnHorizontalView.setOnClickListener(null);
    screenTurnHorizontalView = null;
    screenTurnVerticalView.setOnClickListener(null);
    screenTurnVerticalView = null;
    zoomSwitchView.setOnClickListener(null);
    zoomSwitchView = null;
    // The method-only buttons come last. Their listeners were the only link from these views to
    // the target.
    acceptPhoneButton.setOnClickListener(null);
    acceptPhoneButton = null;
    cancelPhoneButton.setOnClickListener(null);
    cancelPhoneButton = null;
  }
}
