/*
 * Drives one device measurement for an AnalysisFragment on top of FinltopBaseControl. Before each
 * analysis it builds the start and stop command strings. It copies each internal analysis state
 * onto the fragment's analysis, connect and tip states. When a measurement finishes, it fills
 * currentData with run and user details and uploads it. analysis() calls prepareAnalysisData()
 * before delegating, so the base class gets fresh commands. Completion goes through
 * finltopAnalysisCompleted(), setResult() and result(), which posts the data on an IO thread and
 * opens the result page built from resultPage when the reply arrives. Device errors, link errors
 * and goBack() end the run by reposting endRunnable on actionHandler.
 */
package com.dalsara.box.h3box.control.analysis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.BaseData;
import com.dalsara.box.core.entity.CompleteInspection;
import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.L;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.ViewStateActivity;
import com.dalsara.box.h3box.dialog.StateDialogFragment;
import com.dalsara.box.h3box.dialog.StateDialogUtil;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.http.CheckService;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.util.ErrorUtils;
import com.dalsara.datalink.protocol.ErrorMessage;

import java.text.MessageFormat;
import java.util.HashMap;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FinltopLayoutControl extends FinltopBaseControl {

  /**
   * Maps string keys such as DEVICE_LOADING to layout or image resource ids, tip arrays and other
   * values that subclasses add; a lookup of an absent key gives null.
   */
  protected HashMap<String, Object> analysisResource = new HashMap<>();
  protected AnalysisFragment parent;
  protected String resultPage;
  /**
   * Set once the result is handed to result() and not cleared in this class, so a control uploads
   * at most one result.
   */
  protected boolean completed = false;
  /**
   * When false, prepareAnalysisData() keeps the existing startAnalysisAction and only rebuilds the
   * stop command.
   */
  protected boolean initStartAnalysisAction = true;
  protected AnalysisType analysisType;
  /**
   * The finished measurement to upload; null means nothing usable was measured, which makes
   * finltopAnalysisCompleted() and stop() end the run instead of uploading.
   */
  protected BaseData currentData;
  protected boolean isGoBack;

  public static String DEVICE_LOADING = "deviceLoading";
  public static String DEVICE_RELOAD = "deviceReload";
  public static String DEVICE_LOAD = "deviceLoad";
  public static String DEVICE_ERROR = "deviceError";

  public static String TIP_RESULT = "tipResult";
  public static String TIP_CONNECT_ERROR = "tipConnectError";
  public static String TIP_CONNECTING = "tipConnecting";
  public static String TIP_CONNECTED = "tipConnected";

  public FinltopLayoutControl(Context context, AnalysisFragment parant) {
    super(context);
    this.parent = parant;
    analysisResource.put(DEVICE_LOADING, R.layout.analysis_fragment_device_loading);
    analysisResource.put(DEVICE_ERROR, R.layout.device_error);
    isGoBack=false;
  }

  @Override public boolean analysis(Object object) {
    prepareAnalysisData();
    return super.analysis(object);
  }

  @Override protected void afterAnalysis() {
    super.afterAnalysis();
    parent.setTipState(AnalysisFragment.TIP_STATE_CONNECTING);
  }

  public Object getAnalysisResource(String type) {
    return analysisResource.containsKey(type) ? analysisResource.get(type) : null;
  }

  public boolean containsAnalysisResource(String type) {
    return analysisResource.containsKey(type);
  }

  public String getDetailString() {
    return "";
  }

  /**
   * Returns 1 while the run is started or analysing (tipBack() answers that with a lock dialog), 2
   * in STATE_ANALYSING_EXIT, and 0 otherwise.
   */
  public int canBack() {
    int r = 0;
    if (analysisState == STATE_STARTED || analysisState == STATE_ANALYSING) {
      r = 1;
    } else if (analysisState == STATE_ANALYSING_EXIT) {
      r = 2;
    }
    return r;
  }

  /**
   * Only value 1 is handled: a lock dialog asks the user not to exit during detection, and true
   * tells the caller the back press was taken; every other value returns false.
   */
  public boolean tipBack(int canBack) {
    boolean r = false;
    switch (canBack) {
      case 1:
        new StateDialogFragment(context, StateDialogUtil.getLockBundle("检测中请勿退出"))
            .show((ViewStateActivity) parent.getActivity());
        r = true;
        break;
      default:
        break;
    }
    return r;
  }

  public void initView(View view) {

  }

  @Override protected void errorAnalysis(ErrorMessage linkMessage) {
    super.errorAnalysis(linkMessage);
    // Only error reports for this control's analysis type with start flag 1, while analysing (16
    // or 17), are handled here.
    if (linkMessage.analysisType == analysisType.value()
        && linkMessage.start == 1) {
      if (analysisState == STATE_ANALYSING || analysisState == STATE_ANALYSING_EXIT) {
        setAnalysisState(STATE_ANALYSING_ERROR);
        // Removing before posting leaves a single pending endRunnable even if one was already
        // queued.
        actionHandler.removeCallbacks(endRunnable);
        actionHandler.post(endRunnable);
        tipError();
        // Dropping the data means a later completion goes back to prepareAnalysis() instead of
        // uploading a failed measurement.
        currentData = null;
        sendErrorinfo("001", "检测数据错误，设备端提供");
      }
    }
  }

  protected void tipError() {
  }

  @Override protected void linkError() {
    super.linkError();
    // isError() lets subclasses tolerate some link errors; here it always returns true. The range
    // test relies on the state constants being ordered, so values from STATE_STARTED up to but not
    // including STATE_END count as an active run.
    if (isError() && analysisState >= STATE_STARTED && analysisState < STATE_END) {
      setAnalysisState(STATE_ANALYSING_ERROR);
      stop();
    }
  }

  protected void prepareAnalysisData() {
    // RandomUtils.nextInt excludes its upper bound, so taskId lies in 1..65533 and always fits the
    // four hex digits below.
    taskId = RandomUtils.nextInt(1, 65534);
    if (initStartAnalysisAction) {

      // Example: taskId 300 gives toHexString "12c", padded to "012c", so the command reads
      // 53430EFFFF05012cF0, then the type's characters, then FF.
      startAnalysisAction = MessageFormat.format("53430EFFFF05{0}F0{1}FF",
          StringUtils.leftPad(Integer.toHexString(taskId), 4, "0"), analysisType.charSequence());
    }
    // The stop command uses the fixed value ffff where the start command has the task id, so it is
    // the same for every run of a type.
    stopAnalysisAction =
        MessageFormat.format("53430EFFFF04{0}F1{1}", "ffff", analysisType.charSequence());
  }

  @Override protected void prepareAnalysis() {
    super.prepareAnalysis();
    ((ViewStateActivity) parent.getActivity()).dismissDialogFragment();
    if (!AnalysisType.BloodSugar.equals(analysisType)) {
      parent.showSymptom(false);
    }
  }

  @Override protected void finltopAnalysisCompleted() {
    // Acts only before STATE_ANALYZED, so later completion calls are ignored; with data it
    // uploads, and with none it returns to prepareAnalysis() for a new attempt.
    if (analysisState < STATE_ANALYZED) {
      super.finltopAnalysisCompleted();
      if (currentData != null) {
        setResult();
      } else {
        prepareAnalysis();
      }
    }
  }

  protected void setResult() {
    L.d(String.valueOf(completed));
    if (!completed && analysisStartTime != null) {
      completed = true;
      Bundle bundle = parent.getAnalysisBundle();
      // Math.random() is below 1, so the health index is a whole number from 0 to 29.
      currentData.setHealthIndex((int) (Math.random() * 30));
      currentData.setAnalysisStopTime(System.currentTimeMillis());
      currentData.setAnalysisStartTime(analysisStartTime);
      currentData.setCheckType(analysisType.charSequence());
      // A missing user id is replaced by 0 so the uploaded data and the CompleteInspection lookups
      // below get a value.
      if(App.getApplication().getCurrentUser().getId()==null){
        App.getApplication().getCurrentUser().setId(0L);
      }
      currentData.setUserId(App.getApplication().getCurrentUser().getId());
      currentData.setSymId(parent.getSelectSymptomIds());
      currentData.setAppType(((ViewStateActivity) parent.getActivity()).getAppEdition());
      result(bundle);
    }
  }

  public void result(Bundle bundle) {
    ((ViewStateActivity) parent.getActivity()).setViewState(ViewStateActivity.VIEW_STATE_LOADING);

    HashMap<String, Object> map = currentData.getJsonMap();
    // checkId is the current CompleteInspection's id when the bundle's InspectionType flag is set,
    // and 0 otherwise; the same flag decides below whether the process id is recorded.
    map.put("checkId",
        bundle.getBoolean("InspectionType") ? CompleteInspection.getCurrent(
            App.getApplication().getCurrentUser().getId()).getId() : 0L);
    // The request runs on an IO thread and its callbacks on the main thread, where the activity's
    // views are changed.
    RetrofitManager.builder()
        .getService(CheckService.class)
        .queryCheckInfo(map)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(checkResult -> {
          if (checkResult != null) {
            currentData.setAnalysisId(checkResult.getAnalysisId());
            if (bundle.getBoolean("InspectionType")) {
              CompleteInspection.getCurrent(App.getApplication().getCurrentUser()
                  .getId()).setProcessId(analysisType, currentData);
            }
            Bundle b = new Bundle();
            b.putBoolean("clearHistory", false);
            // resultPage placeholders are {0} base URL, {1} analysis id, {2} app edition and {3}
            // account status. The id is passed as a String because MessageFormat would print a
            // number such as 12345 as 12,345.
            b.putString("skipUrl",
                MessageFormat.format(resultPage, Http.BASE_URL,
                    String.valueOf(checkResult.getAnalysisId()),
                    ((ViewStateActivity) parent.getActivity()).getAppEdition(),
                    App.getApplication().getCurrentUser().getAccountStatus()));
            ((ViewStateActivity) parent.getActivity()).load(b);
            onStop();
          } else {
            ((ViewStateActivity) parent.getActivity()).setViewState(ViewStateActivity.VIEW_STATE_ERROR);
          }
        }, e -> {
          e.printStackTrace();
          if (e instanceof Exception) {
            ((ViewStateActivity) parent.getActivity()).setViewState(ViewStateActivity.VIEW_STATE_ERROR);
          }
        });
    // Runs right after subscribing, before any reply, so state changes are frozen while the upload
    // is pending and after it fails.
    setAnalysisState(STATE_OVER);
  }

  @Override
  protected void setAnalysisState(int state) {
    // once the result is being uploaded (21) the state is frozen
    if (analysisState != STATE_OVER) {
      super.setAnalysisState(state);
      // Connection-stage errors mark both analysis and connection as failed; analysing and result
      // errors close the activity's dialog and switch the tip to text instead.
      switch (state) {
        case STATE_CONNECT_ERROR:
        case STATE_DEVICE_ERROR:
        case STATE_RESET_ERROR:
        case STATE_START_ERROR:
          parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ERROR);
          parent.setConnectState(AnalysisFragment.CONNECT_STATE_ERROR);
          break;
        case STATE_ANALYSING_ERROR:
        case STATE_RESULT_ERROR:
          ((ViewStateActivity) parent.getActivity()).dismiss();
          parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ERROR);
          parent.setTipState(AnalysisFragment.TIP_STATE_TEXT);
          break;
        case STATE_PREPARE:
          parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_PREPARE);
          break;
        case STATE_START:
          parent.setConnectState(AnalysisFragment.CONNECT_STATE_CONNECTING);
          break;
        case STATE_CONNECTED:
          parent.setConnectState(AnalysisFragment.CONNECT_STATE_CONNECTED);
          break;
        case STATE_ANALYSING:
          parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ANALYSISING);
          break;
        case STATE_ANALYSING_EXIT:
          parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ANALYSIS_CANEXIT);
          break;
        case STATE_STOP:
          parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_STOP);
          break;
        case STATE_ANALYZED:
          parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ANALYSISED);
          break;
        default:
          break;
      }
    }
  }

  public void onResume() {

  }

  public void onPause() {

  }

  public void exit() {

  }

  /**
   * Calls the exit() hook, records that the user left and asks the run to end; it always returns
   * false.
   */
  public boolean goBack() {
    exit();
    isGoBack=true;
    actionHandler.removeCallbacks(endRunnable);
    actionHandler.post(endRunnable);
    return false;
  }

  @Override
  public void stop() {
    super.stop();
    // With data present no end is posted here, which leaves completion to upload it.
    if (currentData == null) {
      actionHandler.removeCallbacks(endRunnable);
      actionHandler.post(endRunnable);
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  protected void setErrorInfo(String code, String info) {
    actionHandler.removeCallbacks(endRunnable);
    actionHandler.post(endRunnable);
    Log.d("tip", "setErrorInfo" + code + info);
    // With code "E1" and info "x" the fragment shows an error-code line and an error-message line;
    // an empty or null code shows only the message line.
    if (StringUtils.isEmpty(code)) {
      parent.setErrorInfo(MessageFormat.format("错误信息：{0}", info));
    } else {
      parent.setErrorInfo(MessageFormat.format("错误代码：{0}\n错误信息：{1}", code, info));
    }
    // STATE_DEVICE_ERROR marks both the fragment's analysis state and its connection state as
    // error.
    setAnalysisState(STATE_DEVICE_ERROR);
  }

  protected boolean isError() {
    return true;
  }

  protected void sendErrorinfo(String code, String info) {
    ErrorUtils.sendErrorinfo(String.valueOf(App.getApplication().getCurrentUser().getId()), code, "检测类型："+info);
  }
}
