/*
 * Gathers one-line wrappers around platform members that exist only on newer API levels, so a
 * version check at the caller guards exactly one call. The errno helpers go together: test an
 * object with isErrnoException, then cast it with asErrnoException and read its code with
 * getErrno.
 */
package com.daldeVia;

import android.app.Application;
import android.app.Notification;
import android.system.ErrnoException;
import android.view.WindowManager;

import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.foreground.SystemForegroundService;

/**
 * Each method forwards one platform call unchanged; callers check the API level first.
 */
public final class ApiModelOutline {
  public static Application getApplication(SystemJobService systemJobService) {
    return systemJobService.getApplication();
  }

  /**
   * instanceof is false for null, and the cast below throws ClassCastException for any object that
   * is not an ErrnoException.
   */
  public static boolean isErrnoException(Object obj) {
    return obj instanceof ErrnoException;
  }

  public static int getErrno(ErrnoException errnoException) {
    return errnoException.errno;
  }

  public static ErrnoException asErrnoException(Object obj) {
    return (ErrnoException) obj;
  }

  /**
   * layoutInDisplayCutoutMode exists from API 28.
   */
  public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
    layoutParams.layoutInDisplayCutoutMode = mode;
  }

  /**
   * The three-argument startForeground needs API 29 or higher.
   */
  public static void startForeground(SystemForegroundService systemForegroundService, int id, Notification notification, int foregroundServiceType) {
    systemForegroundService.startForeground(id, notification, foregroundServiceType);
  }

  /**
   * The same three-argument call, made on MyService, with the same API 29 requirement.
   */
  public static void startForeground(MyService myService, int id, Notification notification, int foregroundServiceType) {
    myService.startForeground(id, notification, foregroundServiceType);
  }
}
