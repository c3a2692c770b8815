// Stand-in for the in-app billing service interface that the activity binds to: only the calls
// it makes (the owned items and a buy request).
package com.a.a.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface a extends IInterface {
    // "INAPP_PURCHASE_ITEM_LIST": the product ids owned.
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    // "RESPONSE_CODE": 0 when the buy may go on.
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;
}
