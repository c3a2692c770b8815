package com.soldanex.soldanex;

import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

/**
 * Writes the three toggles and the number field into SoldanexActivity's static showLoop,
 * startAtEnd, showDebugData and dolbyMode.
 */
class SettingsSaveClickListener implements View.OnClickListener {
  final SoldanexActivity activity;
  final ToggleButton firstToggle;
  final ToggleButton secondToggle;
  final ToggleButton thirdToggle;
  final EditText numberField;

  SettingsSaveClickListener(SoldanexActivity activity, ToggleButton firstToggle,
                            ToggleButton secondToggle, ToggleButton thirdToggle, EditText numberField) {
    this.activity = activity;
    this.firstToggle = firstToggle;
    this.secondToggle = secondToggle;
    this.thirdToggle = thirdToggle;
    this.numberField = numberField;
  }

  @Override
  public void onClick(View v) {
    int number;
    try {
      number = Integer.valueOf(numberField.getText().toString());
    } catch (NumberFormatException e) {
      // Empty or non-numeric text saves nothing, and the dialog stays open.
      return;
    }
    SoldanexActivity.showLoop = firstToggle.isChecked();
    SoldanexActivity.startAtEnd = secondToggle.isChecked();
    SoldanexActivity.showDebugData = thirdToggle.isChecked();
    SoldanexActivity.dolbyMode = number;
    activity.updateNowPlaying(SoldanexActivity.showDebugData);
    activity.dismissDialog();
  }
}
