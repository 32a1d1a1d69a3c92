/*
 * Routes log calls to LogUtil under the Bluetooth LE extension ID with the caller's tag and format
 * arguments; both methods forward to LogUtil.d.
 */
package com.elsarix.extension.bluetoothle.utils;

import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.bluetoothle.BluetoothLEExtension;

public class Logger
{
    public static void d (String TAG, String message, Object... args)
    {
        LogUtil.d( BluetoothLEExtension.ID, TAG, message, args );
    }
    public static void i (String TAG, String message, Object... args)
    {
        LogUtil.d( BluetoothLEExtension.ID, TAG, message, args );
    }
}
