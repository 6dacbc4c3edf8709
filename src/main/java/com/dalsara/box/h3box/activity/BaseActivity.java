/*
 * Shared base activity that sets a transparent status bar with dark icons and hides the soft
 * keyboard when the user taps outside the focused text field. It also holds one optional dialog
 * that subclasses can register and later close, and it syncs StatusBarService each time a screen
 * resumes. Subclasses must call super.onCreate so the window flags and the context field are set.
 */
package com.dalsara.box.h3box.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalsara.box.h3box.head.StatusBarService;

/**
 * Base activity
 */




public class BaseActivity extends Activity {


  /**
   * Set in onCreate; null before it runs.
   */
  protected Context context;
  private Dialog currentDialog;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.context = this;

    // 解决沉浸式状态栏
    Window window = getWindow();
    // The translucent flag is added and then cleared below, so the end state is a drawn,
    // non-translucent bar with layout extended behind it.
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Color 0 is fully transparent, so content drawn under the status bar shows through.
      window.setStatusBarColor(0);
    }

  }



  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      //获得当前得到焦点的View
      View v = getCurrentFocus();
      // Only a tap that begins outside the focused EditText clears focus and closes the keyboard;
      // the event is still dispatched normally afterwards.
      if (isShouldHideInput(v, ev)) {
        v.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
          imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
      }
      return super.dispatchTouchEvent(ev);
    }
    // 必不可少，否则所有的组件都不会有TouchEvent了
    if (getWindow().superDispatchTouchEvent(ev)) {
      return true;
    }
    return onTouchEvent(ev);
  }

  /**
   * Returns true only for an EditText when the touch lies outside its bounds in window
   * coordinates; null or non-EditText views return false.
   */
  public boolean isShouldHideInput(View v, MotionEvent event) {
    if (v != null && (v instanceof EditText)) {
      int[] leftTop = { 0, 0 };
      //获取输入框当前的location位置
      v.getLocationInWindow(leftTop);
      int left = leftTop[0];
      int top = leftTop[1];
      int bottom = top + v.getHeight();
      int right = left + v.getWidth();
      // The bounds are strict, e.g. a field at (100,200) sized 300x50 keeps the keyboard for
      // 100<x<400 and 200<y<250, while a tap exactly on an edge counts as outside.
      if (event.getX() > left && event.getX() < right
          && event.getY() > top && event.getY() < bottom) {
        // 点击的是输入框区域，保留点击EditText的事件
        return false;
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * The reference is cleared after dismissing, so a second call does nothing until setDialog
   * registers another dialog.
   */
  public void dismiss(){
    if(currentDialog != null){
      currentDialog.dismiss();
      currentDialog = null;
    }
  }

  public void setDialog(Dialog dialog) {
    this.currentDialog = dialog;
  }
  /**
   * Lets anonymous inner classes in subclasses get the activity as a BaseActivity.
   */
  public BaseActivity getBase(){
    return this;
  }



  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, including returning from another screen, not only on first creation.
    StatusBarService.sync();
  }
}
