/*
 * Holds the log tag under which PayCallBackActivityTest reads the logged callback.
 */
package com.ralvetra.merchant;

public class Constants {
    public static final String TAG = "TFApp";
}
