/*
 * Applies the sleep timer dialog: with the toggle on, sets the player service timer to the picked
 * hours and minutes and shows that time; with it off, clears the timer. The dialog closes either
 * way.
 */
package com.soldanex.soldanex;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.ToggleButton;

class SleepTimerClickListener implements View.OnClickListener {
  final SoldanexActivity activity;
  final NumberPicker hourPicker;
  final NumberPicker minutePicker;
  final ToggleButton enableToggle;
  /**
   * A value above 0 means a timer was running when the dialog opened, so switching it off is
   * announced.
   */
  final int hadActiveTimer;

  SleepTimerClickListener(SoldanexActivity activity, NumberPicker hourPicker,
                          NumberPicker minutePicker, ToggleButton enableToggle, int hadActiveTimer) {
    this.activity = activity;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
    this.enableToggle = enableToggle;
    this.hadActiveTimer = hadActiveTimer;
  }

  @Override
  public void onClick(View v) {
    int hours = hourPicker.getValue();
    int minutes = minutePicker.getValue();
    // For example 1 hour and 5 minutes gives 65, and the message shows "1:05" after padding the
    // minutes.
    int totalMinutes = hours * 60 + minutes;
    if (enableToggle.isChecked()) {
      activity.playerService.setSleepTimer(totalMinutes);
      String minuteString = String.valueOf(minutes);
      if (minuteString.length() < 2)
        minuteString = "0" + minuteString;
      activity.showMessage("Sleep timer set. Audio will stop in " + String.valueOf(hours) + ":" + minuteString + ".");
    } else {
      // setSleepTimer with 0 cancels any running timer and schedules no new one.
      activity.playerService.setSleepTimer(0);
      if (hadActiveTimer > 0) {
        activity.showMessage("Sleep timer disabled.");
      }
    }
    activity.dismissDialog();
  }
}
