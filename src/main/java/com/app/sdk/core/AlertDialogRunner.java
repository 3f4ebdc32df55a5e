/*
 * Holds the controller, activity, preferences, texts and options so that run can build the whole
 * dialog in one pass. That dialog has a scrollable, padded message and a title, always a neutral
 * button, and negative and positive buttons only when the options ask for them. Each listener gets
 * this runner, so it can reach the shared fields. The dialog cannot be cancelled with the back
 * key, so one of its buttons has to close it.
 */
package com.app.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TextView;
import lib.sdk.android.base.services.settings.DialogOptions;

/**
 * Builds and shows the prompt dialog with the buttons enabled in the options.
 */
class AlertDialogRunner implements Runnable
{
  final Preferences preferences;
  final DialogController owner;
  final Activity activity;
  final DialogOptions options;
  final DialogTexts texts;

  AlertDialogRunner(DialogController owner, Activity act, Preferences pref, DialogTexts tx, DialogOptions opts)
  {
    this.owner = owner;
    activity = act;
    preferences = pref;
    texts = tx;
    options = opts;
  }

  @Override
  public void run()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    NeutralClickListener neutralListener = new NeutralClickListener(this);
    // Density turns dp into pixels; the scale differs from one screen to another.
    float scale = activity.getResources().getDisplayMetrics().density;
    int borderWidth = 5;
    // 5 dp of padding on every side of the text, converted with the density.
    int pad = owner.dpToPixels(scale, borderWidth);
    TextView textview = new TextView(activity);
    textview.setAutoLinkMask(15);
    textview.setText(texts.getMessage());
    textview.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
    textview.setPadding(pad, pad, pad, pad);
    textview.setFocusable(false);
    ScrollView sv = new ScrollView(activity);
    // Padding in dp, converted the same way: left 14, top 2, right 10, bottom 12. The text sits
    // inside a ScrollView so that a long message scrolls within the dialog.
    sv.setPadding(owner.dpToPixels(scale, 14), owner.dpToPixels(scale, 2), owner.dpToPixels(scale, 10), owner.dpToPixels(scale, 12));
    sv.addView(textview);
    // With cancelling off, tapping outside the dialog or pressing back leaves it open.
    builder.setView(sv).setTitle(texts.getTitle()).setCancelable(false).setNeutralButton(texts.getNeutralButtonTitle(), neutralListener);
    if(options.showNegativeButton){
            NegativeClickListener cancel = new NegativeClickListener(this);
            builder.setNegativeButton(texts.getNegativeButtonTitle(), cancel);
    }
    if (options.showPositiveButton){
            PositiveClickListener positiveListener = new PositiveClickListener(this);
            builder.setPositiveButton(texts.getPositiveButtonTitle(), positiveListener);
    }
    builder.show();
  }
}
