/*
 * A process-wide singleton. setContext and setConfig must both be called before attach: attach
 * registers with the stored context, and every received message is checked against the stored
 * config. attach registers a broadcast receiver for incoming SMS, runs each message through
 * findCode and writes the first code found into the input. release unregisters it, and attach
 * calls release first, so only one receiver is ever registered.
 */
package smscode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tech.obnelor.authcode.CodeConfig;

/**
 * Fills an SMS verification code into an input as the message arrives. A message counts when its
 * sender starts with the config's templateId (the gateway prefix, e.g. 106), its text contains the
 * signName and the keyword, and it holds a number of exactly codeLength digits. Needs the
 * RECEIVE_SMS permission; without it nothing arrives.
 */
public class AuthCodeManager {
    private static final AuthCodeManager INSTANCE = new AuthCodeManager();

    private Context context;
    private CodeConfig config;
    /**
     * Held weakly, so a pending registration does not keep a closed screen's input alive; a
     * cleared reference makes the receiver ignore codes.
     */
    private WeakReference<EditText> target;
    private BroadcastReceiver receiver;

    public static AuthCodeManager getInstance() {
        return INSTANCE;
    }

    public AuthCodeManager setContext(Context context) {
        // The application context outlives screens, so the registration is not tied to an
        // activity.
        this.context = context.getApplicationContext();
        return this;
    }

    public AuthCodeManager setConfig(CodeConfig config) {
        this.config = config;
        return this;
    }

    /** Starts listening for the code and fills it into editText; replaces an earlier attach. */
    public void attach(EditText editText) {
        release();
        target = new WeakReference<>(editText);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // One broadcast can carry several message parts, and each is tested on its own, so
                // a code split across two parts is not found.
                for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    String code = findCode(message.getOriginatingAddress(), message.getMessageBody());
                    // Read from the field for each message, so a release before delivery leaves it
                    // null and nothing is written.
                    EditText input = target != null ? target.get() : null;
                    if (code != null && input != null) {
                        input.setText(code);
                        input.setSelection(code.length());
                        // Stops at the first matching part, so a later part cannot overwrite the
                        // filled code.
                        return;
                    }
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    /** Stops listening. */
    public void release() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        target = null;
    }

    private String findCode(String sender, String body) {
        if (sender == null || body == null) {
            return null;
        }
        // "+86" is removed anywhere in the sender before the prefix test, e.g. "+86106..."
        // compares as "106...".
        if (!sender.replace("+86", "").startsWith(String.valueOf(config.getTemplateId()))) {
            return null;
        }
        // A null signName or keyword skips that test, leaving only the sender prefix and the digit
        // pattern.
        if (config.getSignName() != null && !body.contains(config.getSignName())) {
            return null;
        }
        if (config.getKeyword() != null && !body.contains(config.getKeyword())) {
            return null;
        }
        // The lookarounds demand a run of exactly codeLength digits. With length 6, in "ref
        // 1234567, code 123456" the seven-digit run is passed over and "123456" is returned; the
        // first such run wins.
        Matcher matcher = Pattern.compile("(?<!\\d)\\d{" + config.getCodeLength() + "}(?!\\d)").matcher(body);
        return matcher.find() ? matcher.group() : null;
    }
}
