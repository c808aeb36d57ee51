/*
 * Shared key listener for IPv4-style input: it accepts digits and dots on a numeric keypad with a
 * decimal point. filter first lets the base listener strip other characters. It then builds the
 * field text as it would look after the edit and checks each dot-separated block. Any block over
 * 255 rejects the whole edit.
 */
package com.solvavia.voip.calls;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

final class IpAddressKeyListener extends NumberKeyListener {

    private static final char[] defaultAcceptedChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'};
    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static IpAddressKeyListener instance;
    private char[] acceptedChars = defaultAcceptedChars;

    private IpAddressKeyListener() {
    }

    public static IpAddressKeyListener getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new IpAddressKeyListener();
            return instance;
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // The base filter removes characters outside getAcceptedChars and returns null when it
        // keeps the source unchanged.
        CharSequence out = super.filter(source, start, end, dest, dstart,
                dend);

        // if changed, replace the source
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        // keeps the base filter's result unless a block of the new text is not a number from 0 to 255
        CharSequence filteredStringAsNumber = out;

        String oldText = dest.toString();
        String newText = oldText.substring(0, dstart) + source.subSequence(start, end) + oldText.substring(dend);
        // Empty blocks, as from "1..2", are skipped by the length check, and split drops a
        // trailing empty block. Partial addresses can therefore be typed.
        String[] ipBlocks = newText.split("\\.");
        for (int k = 0; k < ipBlocks.length; k++) {
            try {
                if (ipBlocks[k].length() != 0 && (Integer.valueOf(ipBlocks[k]) > 255 || Integer.valueOf(ipBlocks[k]) < 0)) {
                    // An empty result drops the typed characters and leaves the field as it was.
                    filteredStringAsNumber = "";
                    break;
                }
            } catch (Exception ex) {
                // A block Integer cannot parse, such as a digit run beyond int range, makes the
                // edit insert "0" instead.
                filteredStringAsNumber = "0";
                break;
            }
        }

        return filteredStringAsNumber;
    }

    @Override
    public int getInputType() {
        // A numeric keyboard with a decimal point, so the dot can be typed.
        return InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    protected char[] getAcceptedChars() {
        // Digits and the dot; the base filter removes everything else.
        return acceptedChars;
    }

}
