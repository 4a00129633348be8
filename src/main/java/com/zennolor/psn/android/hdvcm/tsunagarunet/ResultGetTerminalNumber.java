/*
 * Result listing terminal numbers; numberList starts empty rather than null.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import java.util.ArrayList;

public class ResultGetTerminalNumber extends ResultConfigServerWithErrors {
    public ArrayList<String> numberList = new ArrayList<String>();
}
