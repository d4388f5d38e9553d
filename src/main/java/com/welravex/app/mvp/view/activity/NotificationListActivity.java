/*
 * Shows a settings screen with one on/off switch for each notification source: calls, SMS and a
 * fixed set of messaging apps. Each switch is backed by a boolean field and a SpHelper key.
 * initPage reads every key, and for calls and SMS it also rechecks runtime permissions, clearing
 * the stored flag when any permission is missing. onClickView sends each tap to a toggle method
 * for that source. Turning a switch off always takes effect at once; turning it on goes through a
 * permission dialog for calls and SMS, or a notification-listener check for apps. Returning from
 * the listener settings screen with request code 104 sends an open or close KeyValue through
 * EventBus.
 */
package com.welravex.app.mvp.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gyf.immersionbar.ImmersionBar;
import app.band.util.SpHelper;

import com.welravex.app.R;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;
import com.welravex.app.common.PermissionHelper;
import com.welravex.app.dialog.AlertDialogBuilder;
import com.welravex.app.event.KeyValue;
import com.welravex.app.util.CommonUtil;

import org.greenrobot.eventbus.EventBus;

public class NotificationListActivity extends BaseActivity {

    /**
     * Tip text whose notification_use substring is turned into a link to the listener settings in
     * initPage.
     */
    private TextView tipText;
    /**
     * Switch images, each showing ic_switch_on or ic_switch_off and kept in step with the matching
     * Enabled field below.
     */
    private ImageView callSwitch;
    private ImageView smsSwitch;
    private ImageView qqSwitch;
    private ImageView weChatSwitch;
    private ImageView messengerSwitch;
    private ImageView facebookSwitch;
    private ImageView twitterSwitch;
    private ImageView whatsAppSwitch;
    private ImageView instagramSwitch;
    private ImageView lineSwitch;
    private ImageView linkedInSwitch;
    private ImageView skypeSwitch;
    private ImageView viberSwitch;

    /**
     * These fields mirror the SpHelper keys in memory. Every toggle method changes the field, the
     * stored key and the switch image together, so a change to one must be made to all three.
     */
    private boolean callEnabled;
    private boolean smsEnabled;
    private boolean qqEnabled;
    private boolean weChatEnabled;
    private boolean messengerEnabled;
    private boolean facebookEnabled;
    private boolean twitterEnabled;
    private boolean whatsAppEnabled;
    private boolean instagramEnabled;
    private boolean lineEnabled;
    private boolean linkedInEnabled;
    private boolean skypeEnabled;
    private boolean viberEnabled;

    /**
     * These confirmation dialogs are kept in fields so onDestroy can dismiss one that is still
     * showing. Each is set back to null as soon as it is dismissed.
     */
    private AlertDialogBuilder callDialog;
    private AlertDialogBuilder smsDialog;

    /**
     * Turns call alerts off directly. When they are off, it first asks the user to agree and then
     * requests the call permissions. The switch turns on only inside the callback handed to
     * PermissionHelper, never on the dialog tap itself.
     */
    private void toggleCallNotify() {
        String []needPermission;
        // ANSWER_PHONE_CALLS exists only from API 26 (O), so older devices get the four-permission
        // list. initPage treats that permission as granted below O to match.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            needPermission = new String[]{
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.ANSWER_PHONE_CALLS,
            };
        } else {
            needPermission = new String[]{
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.CALL_PHONE
            };
        }
        if (!callEnabled) {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
            dialogBuilder.build();
            // The builder is stored in the field before it is configured, so the button lambdas
            // below can reach it through callDialog.
            callDialog = dialogBuilder;
            callDialog.setTitle(getString(R.string.string_tip));
            callDialog.setMessage(getString(R.string.string_allow_call_permission_tip));
            callDialog.setPositiveButton(getString(R.string.agree), view -> {
                callDialog.dismiss();
                // The field is cleared before the permission request so that onDestroy does not
                // dismiss a dialog that is already gone.
                callDialog = null;
                PermissionHelper.getInstance().requestPermissions(this, () -> {
                    callEnabled = true;
                    // This key must match the one initPage reads, or the switch would reset to off
                    // on the next visit.
                    SpHelper.put(context, "tb_call_notify",true);
                    callSwitch.setImageResource(R.mipmap.ic_switch_on);
                }, needPermission);
            });
            // Cancel leaves callEnabled false and the switch image unchanged.
            callDialog.setNegativeButton(getString(R.string.cancel), view -> {
                callDialog.dismiss();
                callDialog = null;

            });
            callDialog.show();
        } else {
            // Switching off needs no permission check; it only updates the field, the stored key
            // and the image.
            callEnabled = false;
            SpHelper.put(context, "tb_call_notify",false);
            callSwitch.setImageResource(R.mipmap.ic_switch_off);
        }
    }

    /**
     * Uses the same dialog-then-permission flow as toggleCallNotify, with the SMS prompt text and
     * a request for READ_CONTACTS, RECEIVE_SMS and READ_SMS.
     */
    private void toggleSmsNotify() {
        if (!smsEnabled) {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
            dialogBuilder.build();
            smsDialog = dialogBuilder;
            smsDialog.setTitle(getString(R.string.string_tip));
            smsDialog.setMessage(getString(R.string.string_allow_sms_permission_tip));
            smsDialog.setPositiveButton(getString(R.string.agree), view -> {
                smsDialog.dismiss();
                smsDialog = null;
                PermissionHelper.getInstance().requestPermissions(this, () -> {
                    smsEnabled = true;
                    SpHelper.put(context, "tb_sms_notify",true);
                    smsSwitch.setImageResource(R.mipmap.ic_switch_on);
                }, new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_SMS,
                });
            });
            smsDialog.setNegativeButton(getString(R.string.cancel), view -> {
                smsDialog.dismiss();
                smsDialog = null;
            });
            smsDialog.show();
        } else {
            smsEnabled = false;
            SpHelper.put(context, "tb_sms_notify",false);
            smsSwitch.setImageResource(R.mipmap.ic_switch_off);
        }
    }

    /**
     * All app toggles share one pattern: on always goes straight to off, and off goes to on only
     * if CommonUtil reports notification listener access. Otherwise the prompt is shown and the
     * switch stays off, so the user must tap again after granting access. Example: with access
     * missing, a tap on QQ shows the prompt, qqEnabled stays false and tb_qq_notify is not
     * written.
     */
    private void toggleQqNotify() {
        if (qqEnabled) {
            qqEnabled = false;
            SpHelper.put(context, "tb_qq_notify",false);
            qqSwitch.setImageResource(R.mipmap.ic_switch_off);
        } else {
            if (CommonUtil.isNotificationListenerEnabled(context)) {
                qqEnabled = true;
                SpHelper.put(context, "tb_qq_notify",true);
                qqSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                showNotificationAccessPrompt();
            }
        }
    }

    private void toggleWeChatNotify() {
        if (weChatEnabled) {
            weChatEnabled = false;
            SpHelper.put(context, "tb_weChat_notify",false);
            weChatSwitch.setImageResource(R.mipmap.ic_switch_off);
        } else {
            if (CommonUtil.isNotificationListenerEnabled(context)) {
                weChatEnabled = true;
                SpHelper.put(context, "tb_weChat_notify",true);
                weChatSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                showNotificationAccessPrompt();
            }
        }
    }

    private void toggleMessengerNotify() {
        if (messengerEnabled) {
            messengerEnabled = false;
            SpHelper.put(context, "tb_messenger_notify",false);
            messengerSwitch.setImageResource(R.mipmap.ic_switch_off);
        } else {
            if (CommonUtil.isNotificationListenerEnabled(context)) {
                messengerEnabled = true;
                SpHelper.put(context, "tb_messenger_notify",true);
                messengerSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                showNotificationAccessPrompt();
            }
        }
    }

    private void toggleFacebookNotify() {
        if (facebookEnabled) {
            facebookEnabled = false;
            SpHelper.put(context, "tb_facebook_notify",false);
            facebookSwitch.setImageResource(R.mipmap.ic_switch_off);
        } else {
            if (CommonUtil.isNotificationListenerEnabled(context)) {
                facebookEnabled = true;
                SpHelper.put(context, "tb_facebook_notify",true);
                facebookSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                showNotificationAccessPrompt();
            }
        }
    }

    private void toggleTwitterNotify() {
        if (twitterEnabled) {
            twitterEnabled = false;
            SpHelper.put(context, "tb_twitter_notify",false);
            twitterSwitch.setImageResource(R.mipmap.ic_switch_off);
        } else {
            if (CommonUtil.isNotificationListenerEnabled(context)) {
                twitterEnabled = true;
                SpHelper.put(context, "tb_twitter_notify",true);
                twitterSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                showNotificationAccessPrompt();
            }
        }
    }

    private void toggleWhatsAppNotify() {
        if (whatsAppEnabled) {
            whatsAppEnabled = false;
            // The stored key is tb_whats_notify rather than one built from the field name;
            // initPage reads the same string.
            SpHelper.put(context, "tb_whats_notify",false);
            whatsAppSwitch.setImageResource(R.mipmap.ic_switch_off);
        } else {
            if (CommonUtil.isNotificationListenerEnabled(context)) {
                whatsAppEnabled = true;
                SpHelper.put(context, "tb_whats_notify",true);
                whatsAppSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                showNotificationAccessPrompt();
            }
        }
    }

    private void toggleInstagramNotify() {
        if (instagramEnabled) {
            instagramEnabled = false;
            SpHelper.put(context, "tb_instagram_notify",false);
            instagramSwitch.setImageResource(R.mipmap.ic_switch_off);
        } else {
            if (CommonUtil.isNotificationListenerEnabled(context)) {
                instagramEnabled = true;
                SpHelper.put(context, "tb_instagram_notify",true);
                instagramSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                showNotificationAccessPrompt();
            }
        }
    }

    private void toggleLineNotify() {
        if (lineEnabled) {
            lineEnabled = false;
            SpHelper.put(context, "tb_line_notify",false);
            lineSwitch.setImageResource(R.mipmap.ic_switch_off);
        } else {
            if (CommonUtil.isNotificationListenerEnabled(context)) {
                lineEnabled = true;
                SpHelper.put(context, "tb_line_notify",true);
                lineSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                showNotificationAccessPrompt();
            }
        }
    }

    private void toggleLinkedInNotify() {
        if (linkedInEnabled) {
            linkedInEnabled = false;
            // The key is spelled tb_linkin_notify, matching initPage and the view id
            // notification_linkin_switch.
            SpHelper.put(context, "tb_linkin_notify",false);
            linkedInSwitch.setImageResource(R.mipmap.ic_switch_off);
        } else {
            if (CommonUtil.isNotificationListenerEnabled(context)) {
                linkedInEnabled = true;
                SpHelper.put(context, "tb_linkin_notify",true);
                linkedInSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                showNotificationAccessPrompt();
            }
        }
    }

    private void toggleSkypeNotify() {
        if (skypeEnabled) {
            skypeEnabled = false;
            SpHelper.put(context, "tb_skype_notify",false);
            skypeSwitch.setImageResource(R.mipmap.ic_switch_off);
        } else {
            if (CommonUtil.isNotificationListenerEnabled(context)) {
                skypeEnabled = true;
                SpHelper.put(context, "tb_skype_notify",true);
                skypeSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                showNotificationAccessPrompt();
            }
        }
    }

    private void toggleViberNotify() {
        if (viberEnabled) {
            viberEnabled = false;
            SpHelper.put(context, "tb_viber_notify",false);
            viberSwitch.setImageResource(R.mipmap.ic_switch_off);
        } else {
            if (CommonUtil.isNotificationListenerEnabled(context)) {
               viberEnabled = true;
                SpHelper.put(context, "tb_viber_notify",true);
                viberSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                showNotificationAccessPrompt();
            }
        }
    }

    /**
     * Adds no flags or extras, unlike OnePixelActivity.start, which sets FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, NotificationListActivity.class);
        context.startActivity(starter);
    }

    /**
     * Intent for the notification listener settings screen. Both the prompt dialog and the tip
     * link launch it with request code 104, which onActivityResult checks.
     */
    public static final Intent settingsIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");

    /**
     * The prompt cannot be cancelled and has only a positive button, so the user can leave it only
     * by tapping that button, which opens the listener settings.
     */
    private void showNotificationAccessPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notificationListener_prompt_title);
        builder.setMessage(R.string.notificationListener_prompt_content);
        builder.setPositiveButton(R.string.sure, (dialog, which) -> {
            dialog.dismiss();
            startActivityForResult(settingsIntent, 104);
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    protected void initData() {
        // Every id used here must exist in activity_notification_list, because the fields are used
        // later without null checks.
        tipText = findViewById(R.id.notification_tip);
        callSwitch = findViewById(R.id.notification_call_switch);
        smsSwitch = findViewById(R.id.notification_sms_switch);
        qqSwitch = findViewById(R.id.notification_qq_switch);
        weChatSwitch = findViewById(R.id.notification_weChat_switch);
        messengerSwitch = findViewById(R.id.notification_messenger_switch);
        facebookSwitch = findViewById(R.id.notification_facebook_switch);
        twitterSwitch = findViewById(R.id.notification_twitter_switch);
        whatsAppSwitch = findViewById(R.id.notification_whatsApp_switch);
        instagramSwitch = findViewById(R.id.notification_instagram_switch);
        lineSwitch = findViewById(R.id.notification_line_switch);
        linkedInSwitch = findViewById(R.id.notification_linkin_switch);
        skypeSwitch = findViewById(R.id.notification_skype_switch);
        viberSwitch = findViewById(R.id.notification_viber_switch);

        // Each switch registers the activity itself as its listener, and onClickView tells the
        // taps apart by view id.
        callSwitch.setOnClickListener(this);
        smsSwitch.setOnClickListener(this);
        qqSwitch.setOnClickListener(this);
        weChatSwitch.setOnClickListener(this);
        messengerSwitch.setOnClickListener(this);
        facebookSwitch.setOnClickListener(this);
        twitterSwitch.setOnClickListener(this);
        whatsAppSwitch.setOnClickListener(this);
        instagramSwitch.setOnClickListener(this);
        lineSwitch.setOnClickListener(this);
        linkedInSwitch.setOnClickListener(this);
        skypeSwitch.setOnClickListener(this);
        viberSwitch.setOnClickListener(this);

        // The row that opens the other-apps list uses the same listener and has no switch of its
        // own.
        findViewById(R.id.notification_other_layout).setOnClickListener(this);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        // Each runtime permission is read once up front; the results decide below whether the
        // stored call and SMS flags are still honoured.
        setToolbarTitle(getString(R.string.message_push));
        //check permission
        int readNumberResult = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int readContactsResult = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int readPhoneStateResult = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int readCallLogResult = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        int callPhoneResult = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        // Below O there is no ANSWER_PHONE_CALLS permission, so it counts as granted.
        // toggleCallNotify does not request it there either.
        int answerPhoneResult;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            answerPhoneResult = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS);
        } else {
            answerPhoneResult = PackageManager.PERMISSION_GRANTED;
        }


        // A stored true is honoured only while every call permission is still granted; otherwise
        // the key is rewritten to false. Example: if tb_call_notify is true but READ_CALL_LOG was
        // revoked in system settings, the switch shows off and the stored flag becomes false.
        callEnabled = (boolean) SpHelper.get(context, "tb_call_notify", false);
        if (callEnabled) {
            if (readPhoneStateResult == PackageManager.PERMISSION_GRANTED &&
                    readCallLogResult == PackageManager.PERMISSION_GRANTED &&
                    callPhoneResult == PackageManager.PERMISSION_GRANTED &&
                    readContactsResult == PackageManager.PERMISSION_GRANTED &&
                    answerPhoneResult == PackageManager.PERMISSION_GRANTED) {
                callEnabled = true;
                callSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                callEnabled = false;
                callSwitch.setImageResource(R.mipmap.ic_switch_off);
                SpHelper.put(context, "tb_call_notify",false);
            }
        } else {
            callEnabled = false;
            callSwitch.setImageResource(R.mipmap.ic_switch_off);
        }
        // The SMS flag is kept only while READ_CONTACTS and READ_SMS are both granted, and is
        // cleared in storage otherwise, as for calls.
        smsEnabled = (boolean) SpHelper.get(context, "tb_sms_notify", false);
        if (smsEnabled) {
            if (readContactsResult == PackageManager.PERMISSION_GRANTED &&
                    readNumberResult == PackageManager.PERMISSION_GRANTED) {
                smsEnabled = true;
                smsSwitch.setImageResource(R.mipmap.ic_switch_on);
            } else {
                smsEnabled = false;
                smsSwitch.setImageResource(R.mipmap.ic_switch_off);
                SpHelper.put(context, "tb_sms_notify",false);
            }
        } else {
            smsEnabled = false;
            smsSwitch.setImageResource(R.mipmap.ic_switch_off);
        }
        // App flags are shown exactly as stored, without rechecking listener access, so a stored
        // true shows on even if access was later withdrawn.
        qqEnabled = (boolean) SpHelper.get(context, "tb_qq_notify", false);
        qqSwitch.setImageResource(qqEnabled ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        weChatEnabled = (boolean) SpHelper.get(context, "tb_weChat_notify", false);
        weChatSwitch.setImageResource(weChatEnabled ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        messengerEnabled = (boolean) SpHelper.get(context, "tb_messenger_notify", false);
        messengerSwitch.setImageResource(messengerEnabled ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        facebookEnabled = (boolean) SpHelper.get(context, "tb_facebook_notify", false);
        facebookSwitch.setImageResource(facebookEnabled ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        twitterEnabled = (boolean) SpHelper.get(context, "tb_twitter_notify", false);
        twitterSwitch.setImageResource(twitterEnabled ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        whatsAppEnabled = (boolean) SpHelper.get(context, "tb_whats_notify", false);
        whatsAppSwitch.setImageResource(whatsAppEnabled ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        instagramEnabled = (boolean) SpHelper.get(context, "tb_instagram_notify", false);
        instagramSwitch.setImageResource(instagramEnabled ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        lineEnabled = (boolean) SpHelper.get(context, "tb_line_notify", false);
        lineSwitch.setImageResource(lineEnabled ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        linkedInEnabled = (boolean) SpHelper.get(context, "tb_linkin_notify", false);
        linkedInSwitch.setImageResource(linkedInEnabled ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        skypeEnabled = (boolean) SpHelper.get(context, "tb_skype_notify", false);
        skypeSwitch.setImageResource(skypeEnabled ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        viberEnabled = (boolean) SpHelper.get(context, "tb_viber_notify", false);
        viberSwitch.setImageResource(viberEnabled ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);

        // Fixed color applied to the clickable part of the tip.
        int color = Color.parseColor("#0000FF");
        //设置高亮文本
        String longPrivacyProtect = getString(R.string.string_notification_tip);
        // start and end bound the first occurrence of the notification_use text inside the tip, so
        // the tip string must contain it; indexOf gives -1 otherwise. Example: if the phrase
        // starts at index 12 and is 5 characters long, the spans cover 12 to 17.
        int start = longPrivacyProtect.indexOf(getString(R.string.notification_use));
        int end = start + getString(R.string.notification_use).length();
        SpannableStringBuilder highlightText = new SpannableStringBuilder();
        highlightText.append(longPrivacyProtect);
        // Tapping the span opens the listener settings with the same request code 104 that the
        // prompt uses.
        highlightText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivityForResult(settingsIntent, 104);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(highlightText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // The color is applied to the same range. LinkMovementMethod is what makes the
        // ClickableSpan respond to taps in a TextView.
        highlightText.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        tipText.setText(highlightText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_list;
    }

    /**
     * This screen has no presenter and works only through SpHelper, PermissionHelper and its
     * dialogs.
     */
    @Override
    protected Presenter createPresenter() {
        return null;
    }

    /**
     * Dismissing dialogs that are still showing keeps their windows from outliving the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != callDialog) {
            callDialog.dismiss();
            callDialog = null;
        }
        if (null != smsDialog) {
            smsDialog.dismiss();
            smsDialog = null;
        }
    }

    /**
     * Runs after the listener settings screen closes. resultCode is ignored and listener access is
     * rechecked directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104) {
            if (CommonUtil.isNotificationListenerEnabled(getViewContext())) {
                // EventBus.getDefault().post receives open_notification when access is now on and
                // close_notification otherwise. No switch on this screen changes here.
                EventBus.getDefault().post(new KeyValue("open_notification"));
            } else {
                EventBus.getDefault().post(new KeyValue("close_notification"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from settings or a permission request, not only
        // after creation.
        ImmersionBar.with(this).init();
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        // Views not listed here, such as tipText, get nothing besides super.onClickView.
        switch (v.getId()){
            case R.id.notification_call_switch:
                toggleCallNotify();
                break;
            case R.id.notification_qq_switch:
                toggleQqNotify();
                break;
            case R.id.notification_weChat_switch:
                toggleWeChatNotify();
                break;
            case R.id.notification_messenger_switch:
                toggleMessengerNotify();
                break;
            case R.id.notification_facebook_switch:
                toggleFacebookNotify();
                break;
            case R.id.notification_twitter_switch:
                toggleTwitterNotify();
                break;
            case R.id.notification_whatsApp_switch:
                toggleWhatsAppNotify();
                break;
            case R.id.notification_instagram_switch:
                toggleInstagramNotify();
                break;
            case R.id.notification_line_switch:
                toggleLineNotify();
                break;
            case R.id.notification_linkin_switch:
                toggleLinkedInNotify();
                break;
            case R.id.notification_skype_switch:
                toggleSkypeNotify();
                break;
            case R.id.notification_viber_switch:
                toggleViberNotify();
                break;
            case R.id.notification_sms_switch:
                toggleSmsNotify();
                break;
            case R.id.notification_other_layout:
                // Opens the per-app list, which has its own listener prompt and result handling.
                NotificationOtherAppListActivity.start(this);
                break;
        }
    }

}
