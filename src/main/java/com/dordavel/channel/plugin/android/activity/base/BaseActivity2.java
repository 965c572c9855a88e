/*
 * Base for the plugin's screens. The final onCreate runs the subclass's onCreate() hook; on
 * success it styles the status bar from the plugin and listens for SHUTDOWN, which closes the
 * screen with no animation. Every finish overload ends in finish(), which pairs an idle enter
 * animation with an exit animation chosen from outTransition. onResume may reconnect the socket,
 * onDestroy releases what was set up, and showProgress and hideProgress share one dialog field.
 */
package com.dordavel.channel.plugin.android.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.contract.BasePresenter;
import com.dordavel.channel.plugin.android.contract.BaseView;
import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.enumerate.Transition;
import com.dordavel.channel.plugin.android.global.Action;
import com.dordavel.channel.plugin.android.selector.PluginSelector;
import com.dordavel.channel.plugin.android.selector.SocketSelector;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.util.ProgressHelper;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.draw.Display;
import rx.Subscription;

public abstract class BaseActivity2 extends AppCompatActivity implements BaseView {
  private BasePresenter presenter;
  /**
   * Set only when the onCreate hook succeeds, and cleared in onDestroy.
   */
  private Subscription actionSubscription;

  /**
   * Read by finish() when it picks the exit animation, so the finish overloads and
   * setOutTransition must set it before finish() runs.
   */
  private Transition outTransition = Transition.SLIDE_FROM_RIGHT;

  private Dialog dialog;
  private Binder pluginBinder;

  private int backColor = Color.BLACK;
  /**
   * Once the three-argument init sets this, plugin colours no longer change the status bar.
   */
  private boolean backColorFixed = false;

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) { // when unable to resume
      finish();
    } else {
      // A false return from the hook means the screen cannot start, so it closes at once without
      // binding the plugin or subscribing to actions.
      if (onCreate()) {
        handlePluginStyle();
        actionSubscription = Action.observable().subscribe(actionType -> {
          if (actionType == ActionType.SHUTDOWN) {
            finish(Transition.NONE);
          }
        });
      } else {
        finish();
      }
    }
  }

  protected abstract boolean onCreate();

  @Override protected void onResume() {
    super.onResume();
    // Runs on every resume, so a dropped socket is reconnected when the display is not locked and
    // SocketSelector.doNothing() returns true.
    if (!Display.isLocked() && SocketSelector.doNothing()) {
      SocketManager.connect();
    }
  }

  /**
   * The progress dialog is dismissed, and the binder, presenter and subscription are released
   * before super.onDestroy(). Each is nulled, so a second pass does nothing.
   */
  @Override protected void onDestroy() {
    hideProgress();
    if (pluginBinder != null) {
      pluginBinder.unbind();
      pluginBinder = null;
    }
    if (presenter != null) {
      presenter.release();
      presenter = null;
    }
    if (actionSubscription != null) {
      if (!actionSubscription.isUnsubscribed()) {
        actionSubscription.unsubscribe();
      }
      actionSubscription = null;
    }
    super.onDestroy();
  }

  protected void bindPresenter(BasePresenter presenter) {
    this.presenter = presenter;
    // init runs immediately, so the presenter must be ready to work when it is bound; onDestroy
    // releases it.
    this.presenter.init();
  }

  // follows the plugin's text color unless a back color was fixed by init
  private void handlePluginStyle() {
    if (!backColorFixed) {
      pluginBinder = PluginSelector.bindPlugin(plugin -> {
        if (plugin != null) {
          // Checked again in the callback because a fixed colour set after binding must win. A
          // black plugin text colour gives a transparent bar with the light-status-bar flag.
          if (!backColorFixed) {
            setStatusBarColor(Color.TRANSPARENT, plugin.getTextColor() == Color.BLACK);
          }
        }
      });
    }
  }

  protected void init(int resId) {
    setContentView(resId);
  }

  protected void init(int resId, int backColor, boolean isLightColor) {
    init(resId);
    this.backColor = backColor;
    this.backColorFixed = true;
    setStatusBarColor(backColor, isLightColor);
  }

  private void setStatusBarColor(int color, boolean isLightColor) {
    try {
      // Below API 23 the status bar is left unchanged, since the light-status-bar flag needs that
      // level.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getWindow().setStatusBarColor(color);
        int systemUIVisibility = getWindow().getDecorView().getSystemUiVisibility();

        if (isLightColor) {
          // OR-ing and masking change only the light-status-bar bit and keep the other visibility
          // flags.
          systemUIVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
          getWindow().getDecorView().setSystemUiVisibility(systemUIVisibility);
        } else {
          systemUIVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
          getWindow().getDecorView().setSystemUiVisibility(systemUIVisibility);
        }
      }
    } catch (Exception ignored) { }
  }

  public void setOutTransition(Transition outTransition) {
    this.outTransition = outTransition;
  }

  @Override public void finish() {
    super.finish();
    // Called right after super.finish() so that this close uses the chosen animation pair.
    overridePendingTransition(getEnterAnimOfFinish(), getExitAnimOfFinish());
  }

  @Override public void finish(Transition outTransition) {
    this.outTransition = outTransition;
    finish();
  }

  @Override public void finish(int resultCode) {
    setResult(resultCode);
    finish();
  }

  @Override public void finish(int resultCode, Transition outTransition) {
    setResult(resultCode);
    this.outTransition = outTransition;
    finish();
  }

  private int getEnterAnimOfFinish() {
    return R.anim.ch_plugin_idle;
  }

  private int getExitAnimOfFinish() {
    // NONE maps to the idle animation and SLIDE_FROM_BOTTOM to slide-out-bottom. SLIDE_FROM_RIGHT
    // and any other value map to slide-out-right.
    switch (outTransition) {
      case NONE: return R.anim.ch_plugin_idle;
      case SLIDE_FROM_BOTTOM: return R.anim.ch_plugin_slide_out_bottom;
      case SLIDE_FROM_RIGHT:
      default: return R.anim.ch_plugin_slide_out_right;
    }
  }

  public String getString(String key) {
    Intent intent = getIntent();
    if (intent != null) {
      return intent.getStringExtra(key);
    }
    return null;
  }

  public Integer getInteger(String key) {
    Intent intent = getIntent();
    if (intent != null) {
      // Integer.MIN_VALUE marks a missing extra, so an extra that actually holds MIN_VALUE also
      // returns null.
      int result = intent.getIntExtra(key, Integer.MIN_VALUE);
      if (result != Integer.MIN_VALUE) {
        return result;
      } else {
        return null;
      }
    }
    return null;
  }

  @Override public void showProgress() {
    // The default message is looked up by resource key through ResUtils.
    showProgress(ResUtils.getString(this, "ch.settings.changing_message"));
  }

  @Override public void showProgress(String message) {
    // Any dialog still showing is dismissed first, so only one dialog is tracked at a time.
    hideProgress();
    dialog = ProgressHelper.show(this, message, false);
  }

  @Override public void hideProgress() {
    if (this.dialog != null && this.dialog.isShowing()) {
      this.dialog.dismiss();
      this.dialog = null;
    }
  }
}
