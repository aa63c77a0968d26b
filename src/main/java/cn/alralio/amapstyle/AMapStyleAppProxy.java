/*
 * Registers uni-app lifecycle hooks that do nothing at main-process or sub-process creation.
 */
package cn.alralio.amapstyle;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class AMapStyleAppProxy implements UniAppHookProxy {
  @Override
  public void onCreate(Application application) {}

  @Override
  public void onSubProcessCreate(Application application) {}
}
