/*
 * Turns a provisioning answer made of key=value lines into public fields such as the switch
 * address and the operator details. parse never sets the two gain fields, so they keep their
 * defaults of 5.
 */
package com.revesoft.itelmobiledialer.signalling;

import java.util.ArrayList;
import java.util.List;

/** What provisioning returns for the operator (kept as text in STUN_INFO.txt), plus the call gains. */
public class StunInfo {
    public List<String> operatorWebsite = new ArrayList<String>();
    /** Outgoing and incoming voice gain, 1..10; 5 leaves the voice as it is. */
    public int orgVoiceGain = 5;
    public int terVoiceGain = 5;
    public String switchHost;
    public int switchPort;
    public String operatorName;
    public boolean smsSignup;
    public boolean voip;
    public String version;
    public String download;

    /** Parses the key=value lines of a provisioning answer. */
    public static StunInfo parse(String text) {
        StunInfo info = new StunInfo();
        // Splits on LF or CRLF. Lines without '=' are skipped and unknown keys are ignored. A
        // repeated key overwrites the earlier value, except website, which collects every
        // occurrence in order.
        for (String line : text.split("\r?\n")) {
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.equals("switch")) {
                int colon = value.lastIndexOf(':');
                info.switchHost = colon < 0 ? value : value.substring(0, colon);
                info.switchPort = colon < 0 ? 5060 : Integer.parseInt(value.substring(colon + 1));
            } else if (key.equals("operator")) {
                info.operatorName = value;
            } else if (key.equals("website")) {
                info.operatorWebsite.add(value);
            } else if (key.equals("sms_signup")) {
                info.smsSignup = Boolean.parseBoolean(value);
            } else if (key.equals("voip")) {
                info.voip = Boolean.parseBoolean(value);
            } else if (key.equals("version")) {
                info.version = value;
            } else if (key.equals("download")) {
                info.download = value;
            }
        }
        return info;
    }
}
