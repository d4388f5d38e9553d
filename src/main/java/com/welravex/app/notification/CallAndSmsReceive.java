package com.welravex.app.notification;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.ble.BleConnectionManager;
import app.band.util.SpHelper;
import app.band.util.TextConverter;

import com.welravex.app.R;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.LogHelper;

import java.io.UnsupportedEncodingException;

/**
 * Relays incoming SMS and call-state broadcasts to the band over BLE as one packet: a type byte
 * followed by UTF-16 little-endian text.
 */
public class CallAndSmsReceive extends BroadcastReceiver {
    private String incomingNumber;

    public CallAndSmsReceive(Context context) {
        LogHelper.info(CallAndSmsReceive.class, "CallAndSmsReceive(), CallAndSmsReceive created!");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        //接收SMS
        if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
            boolean readSMS = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED);
            boolean readContacts = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
            if (!readContacts||!readSMS) { return; }
            if (intent.getExtras() == null) { return; }

            // Each PDU is one SMS segment, so a long multipart message is handled per segment and
            // only the first usable segment is sent.
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            if (pdus == null) { return; }
            for (Object pdu : pdus) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
                String address = sms.getOriginatingAddress();
                String msgbody = sms.getMessageBody();
                if (msgbody == null || address == null) {
                    continue;
                }
                String name = "";
                try {
                    name = CommonUtil.getContactName(context, address);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean isRemindSms = (Boolean) SpHelper.get(context, "tb_sms_notify", false);
                // State 2 is the connection state this code requires before writing; in any other
                // state, or with the SMS toggle off, nothing is sent.
                if (BleConnectionManager.getInstance().getState() == 2 && isRemindSms) {
                    if (name == null || name.equals("")) {
                        msgbody = address + ": " + TextConverter.convert(msgbody);
                    } else {
                        msgbody = name + " " + address + ": " + TextConverter.convert(msgbody);
                    }
                    // The text is cut to 64 UTF-16 units plus "...", so at most 67 chars reach the
                    // band, for example a 100-char body becomes 64 chars plus the dots.
                    if (msgbody.length() > 64) {
                        msgbody = msgbody.substring(0, 64) + "...";
                    }

                    byte[] data = null;
                    // Before Android 8.1 the "Unicode" charset is used; after that it is
                    // "UnicodeLittleUnmarked". The band expects no byte-order mark in front of the
                    // text.
                    String charset = Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1 ? "Unicode" : "UnicodeLittleUnmarked";
                    try {
                        data = msgbody.getBytes(charset);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (data == null) {
                        return;
                    }
                    byte[] sendData = new byte[data.length + 1];
                    // Type byte 0x01 marks an SMS, the same value NotificationReceiver uses for
                    // messaging-app notifications.
                    sendData[0] = 0x01;
                    System.arraycopy(data, 0, sendData, 1, data.length);
                    BleConnectionManager.getInstance().pushNotification(sendData);
                }
                // This returns after the first PDU that has both a sender and a body, so later
                // PDUs in the same broadcast are never processed.
                return;
            }

        } else if (action.equals("android.intent.action.PHONE_STATE")) {
            boolean phoneState = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            boolean readContactsState = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
            boolean readCallLog = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED);
            boolean CallPhone = (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
            // All four permissions must be granted; if any one is missing the broadcast is dropped
            // silently.
            if (!readContactsState || !phoneState || !readCallLog || !CallPhone)
                return;

            String state = intent.getStringExtra("state");
            incomingNumber = intent.getStringExtra("incoming_number");
            LogHelper.info(CallAndSmsReceive.class, "state = " + state + " ;  incoming_number = " + incomingNumber);
            // Broadcasts without a number are skipped, so a state change that carries no number
            // never reaches the band.
            if (incomingNumber == null || TextUtils.isEmpty(incomingNumber))
                return;
            boolean isRemind = (Boolean) SpHelper.get(context, "tb_call_notify", false);
            if (BleConnectionManager.getInstance().getState() == 2 && isRemind) {
                String name = "";
                try {
                    name = CommonUtil.getContactName(context, incomingNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty or failed contact lookup falls back to the localized "unknown" label,
                // so the body is never only ":number".
                if (name == null || name.equals("")) {
                    name = context.getString(R.string.unknown);
                }
                String body;
                // The test is on a literal empty string, so the else branch always runs and the
                // body is "name:number".
                if (!TextUtils.isEmpty("")) {
                    body = ":" + name + ":" + incomingNumber;
                } else {
                    body = name + ":" + incomingNumber;
                }

                byte[] data = null;
                String charset = Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1 ? "Unicode" : "UnicodeLittleUnmarked";
                try {
                    data = body.getBytes(charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (data == null) {
                    return;
                }
                byte[] sendData = new byte[data.length + 1];
                // The type byte tells the band the call phase: 0x00 for ringing or an unknown
                // state, 0x0F for idle (the call ended), and 0x10 for off-hook (the call was
                // answered).
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    sendData[0] = 0x00;
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    sendData[0] = 0x0F;
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    sendData[0] = 0x10;
                } else {
                    sendData[0] = 0x00;
                }
                System.arraycopy(data, 0, sendData, 1, data.length);
                BleConnectionManager.getInstance().pushNotification(sendData);
            }
        }
    }
}
