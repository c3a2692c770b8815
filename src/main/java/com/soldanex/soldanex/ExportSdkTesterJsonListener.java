/*
 * Copies the packaged raw resource amazonsdktester to amazon.sdktester.json at the external
 * storage root, first deleting any existing file, and reports success or failure.
 */
package com.soldanex.soldanex;

import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class ExportSdkTesterJsonListener implements View.OnClickListener {
  final SoldanexActivity activity;

  ExportSdkTesterJsonListener(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    File toDelete = new File(Environment.getExternalStorageDirectory().getPath() + "/amazon.sdktester.json");
    if (toDelete.exists()) {
      toDelete.delete();
    }

    InputStream read = activity.getBaseContext().getResources().openRawResource(R.raw.amazonsdktester);
    try {
      OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/amazon.sdktester.json");
      FileUtils.copyStream(read, out);
      activity.showMessage("JSON Created.");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      activity.showMessage("Failed to create JSON");
    }
  }
}
