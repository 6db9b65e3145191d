/*
 * Keeps a PIN lock shared by every subclass through static fields: the lock state, the derived key
 * and a count of started instances. On each resume, refreshLock picks the step to show on an
 * overlay added to the window's decor view. The keypad feeds onKey, and each four-digit entry goes
 * to onPinEntered, which moves between steps, saves the PIN and reports to the callback.
 * Preferences hold a salt, an encrypted check record and the encrypted values, never the PIN
 * itself. setCallBackInt must be called before the first resume, because show calls the callback.
 */
package com.ixderen.pinlocklib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.ixderen.pinlocklib.cipher.AESCipher;
import com.ixderen.pinlocklib.model.OptionalButton;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

/**
 * Base screen that puts a PIN lock over its own window. With no PIN set it asks for a new one
 * (twice); while the app is locked it asks for the PIN; after startPinChange() it runs the change
 * flow (current, new, new again). Outcomes go to the PinLockInt set with setCallBackInt in onCreate.
 * Secure values are kept AES-encrypted under a key derived from the PIN, which stays in memory
 * only while the app is unlocked.
 */
public class PinLockActivity extends AppCompatActivity {

    public enum State { LOCKED, UNLOCKED }

    /**
     * Callbacks run from the key handlers and from show. onShowButton fires on every shown step,
     * onPinSucceed after an unlock with the PIN as typed, and onPinFail on each wrong entry.
     */
    public interface PinLockInt {
        void onPinSucceed(String pin);

        void onPinCreated();

        void onPinFail();

        void onLogout();

        void onPinChangeSucceed();

        void onPinChangeCancel();

        void onPinChangeFail();

        void onShowButton();
    }

    /**
     * The three change steps are declared last, so compareTo(CHANGE_OLD) >= 0 marks a change step,
     * which turns the logout key into a cancel key. CONFIRM and CHANGE_CONFIRM share one title.
     */
    private enum Step {
        CREATE(R.string.pinlock_create), CONFIRM(R.string.pinlock_confirm), ENTER(R.string.pinlock_enter),
        CHANGE_OLD(R.string.pinlock_change_old), CHANGE_NEW(R.string.pinlock_change_new), CHANGE_CONFIRM(R.string.pinlock_confirm);

        final int title;

        Step(int title) {
            this.title = title;
        }
    }

    /**
     * Every PIN has this length: the fourth digit submits it, and the dots view shows this many
     * circles.
     */
    private static final int PIN_LENGTH = 4;
    /**
     * Preference names for the salt, the check record and the prefix before each secure value's
     * key. savePin finds every stored value by that prefix.
     */
    private static final String PREFS = "pinlock", SALT = "pinlock.salt", CHECK = "pinlock.check", VALUE = "value.";
    /**
     * Known text that is encrypted under the PIN's key to form the check record. A candidate key
     * is right when it decrypts the record back to exactly these bytes.
     */
    private static final byte[] CHECK_CLEAR = "com.ixderen.pinlocklib.check".getBytes(StandardCharsets.UTF_8);

    /**
     * Static, so one unlock covers every PinLockActivity in the process; a new process starts
     * locked with no key.
     */
    private static State state = State.LOCKED;
    private static byte[] pinKey;
    private static boolean isFinish;
    /**
     * Counts instances that have started and not yet stopped; the relock rule in onStop reads it.
     */
    private static int started;

    private PinLockInt callBackInt;
    private OptionalButton optionalButton;
    private boolean changePin;
    private View lockView;
    private Step step;
    /**
     * entered holds the digits typed in the current step and is reset by show. firstPin holds the
     * first entry of a create or change until it is confirmed.
     */
    private String entered = "", firstPin;

    public static boolean isPinSet(Context context) {
        // A PIN counts as set once the check record exists. logout clears it, so the next refresh
        // asks to create one.
        return prefs(context).contains(CHECK);
    }

    public static boolean containsSecureValue(Context context, String key) {
        return prefs(context).contains(VALUE + key);
    }

    /** Returns null when nothing is stored under key; throws while the app is locked. */
    public static String readSecureValue(String key, Context context) throws Exception {
        String sealed = prefs(context).getString(VALUE + key, null);
        // Values are stored as Base64 of the AESCipher output under VALUE + key, and reading one
        // needs the unlocked key.
        return sealed == null ? null : new String(open(unlockedKey(), sealed), StandardCharsets.UTF_8);
    }

    public static void storeSecureValue(String key, String value, Context context) throws Exception {
        // While locked, unlockedKey throws before anything is written. A later store under the
        // same key replaces the value.
        prefs(context).edit().putString(VALUE + key, seal(unlockedKey(), value.getBytes(StandardCharsets.UTF_8))).apply();
    }

    /** Forgets the PIN and every secure value and locks, so the next screen asks for a new PIN. */
    public static void logout(Context context) {
        // commit writes synchronously, so isPinSet is already false when this returns. clear also
        // drops every secure value along with the salt and check.
        prefs(context).edit().clear().commit();
        pinKey = null;
        state = State.LOCKED;
    }

    /** True marks the coming stop as a deliberate close: it does not lock. Reset at the next stop. */
    public static void setIsFinish(boolean finish) {
        isFinish = finish;
    }

    public static boolean isUnlocked() {
        return state == State.UNLOCKED;
    }

    public static State getState() {
        return state;
    }

    public void setCallBackInt(PinLockInt callBackInt) {
        this.callBackInt = callBackInt;
    }

    public void setOptionalButton(OptionalButton optionalButton) {
        this.optionalButton = optionalButton;
        // When the overlay already exists the button is updated at once; otherwise show applies it
        // when the overlay is built.
        if (lockView != null) {
            showOptionalButton();
        }
    }

    /** Asks for the current PIN, then a new one twice; reported through the onPinChange callbacks. */
    protected void startPinChange() {
        // While not resumed, the flag waits for the next onResume. If the app is locked, the PIN
        // is asked first, and the change follows when the successful unlock calls refreshLock.
        changePin = true;
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            refreshLock();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLock();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Relock rule: the app has gone to the background when no PinLockActivity is started any
        // more (not for a rotation, nor after setIsFinish(true)); the key is then dropped.
        if (--started == 0 && !isFinish && !isChangingConfigurations()) {
            pinKey = null;
            state = State.LOCKED;
        }
        isFinish = false;
    }

    private void refreshLock() {
        // The order sets priority. No PIN means create, even when unlocked; next a locked app asks
        // for the PIN; then a pending change starts; otherwise the overlay, if built, is hidden.
        if (!isPinSet(this)) {
            show(Step.CREATE, Step.CREATE.title);
        } else if (state == State.LOCKED) {
            show(Step.ENTER, Step.ENTER.title);
        } else if (changePin) {
            show(Step.CHANGE_OLD, Step.CHANGE_OLD.title);
        } else if (lockView != null) {
            lockView.setVisibility(View.GONE);
        }
    }

    private void show(Step step, int title) {
        // The overlay is built once per instance, and its ten digit keys are found by their tags
        // "0" to "9".
        if (lockView == null) {
            lockView = getLayoutInflater().inflate(R.layout.pinlock_screen, null);
            for (int digit = 0; digit <= 9; digit++) {
                final String key = String.valueOf(digit);
                lockView.findViewWithTag(key).setOnClickListener(v -> onKey(key));
            }
            lockView.findViewById(R.id.pinlock_delete).setOnClickListener(v -> {
                // Removes the last digit; with no digits typed it leaves entered as it is.
                entered = entered.isEmpty() ? entered : entered.substring(0, entered.length() - 1);
                showDots();
            });
            lockView.findViewById(R.id.pinlock_logout).setOnClickListener(v -> onLogoutKey());
        }
        // Added only while it has no parent, so later steps reuse the attached view.
        if (lockView.getParent() == null) {
            // Over the whole window, action bar included; dialogs still open above it.
            ((ViewGroup) getWindow().getDecorView()).addView(lockView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Each step starts with no digits, so a wrong entry clears the dots. The title is passed
        // apart from the step so that errors can reuse a step with another message.
        this.step = step;
        entered = "";
        lockView.setVisibility(View.VISIBLE);
        ((TextView) lockView.findViewById(R.id.pinlock_title)).setText(title);
        ((TextView) lockView.findViewById(R.id.pinlock_logout)).setText(step.compareTo(Step.CHANGE_OLD) >= 0 ? R.string.pinlock_cancel : R.string.pinlock_logout);
        showDots();
        callBackInt.onShowButton();
        showOptionalButton();
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) {
            // A filled circle stands for each digit typed and an open circle for the rest: two
            // digits show ●●○○.
            dots.append(i < entered.length() ? '\u25CF' : '\u25CB');
        }
        ((TextView) lockView.findViewById(R.id.pinlock_dots)).setText(dots);
    }

    private void showOptionalButton() {
        ImageButton button = lockView.findViewById(R.id.pinlock_optional_button);
        button.setVisibility(optionalButton != null && optionalButton.isVisible() ? View.VISIBLE : View.GONE);
        if (optionalButton != null) {
            button.setBackgroundResource(optionalButton.getBackGroundResource());
            button.setImageResource(optionalButton.getSourceImage());
            button.setPadding(optionalButton.getPaddingLeft(), optionalButton.getPaddingTop(), optionalButton.getPaddingRight(), optionalButton.getPaddingBottom());
            button.setOnTouchListener(optionalButton.getOnTouchListener());
        }
    }

    private void onLogoutKey() {
        // On a change step this cancels the change and hides the overlay, and the app stays
        // unlocked. On other steps it only reports to onLogout, which decides what follows.
        if (step.compareTo(Step.CHANGE_OLD) >= 0) {
            changePin = false;
            lockView.setVisibility(View.GONE);
            callBackInt.onPinChangeCancel();
        } else {
            callBackInt.onLogout();
        }
    }

    private void onKey(String digit) {
        // Digits past the fourth are ignored, and the fourth triggers onPinEntered at once.
        if (entered.length() < PIN_LENGTH) {
            entered += digit;
            showDots();
            if (entered.length() == PIN_LENGTH) {
                onPinEntered(entered);
            }
        }
    }

    private void onPinEntered(String pin) {
        switch (step) {
            case CREATE:
            case CHANGE_NEW:
                firstPin = pin;
                // CREATE leads to CONFIRM and CHANGE_NEW to CHANGE_CONFIRM; the first entry is
                // kept in firstPin for comparison.
                Step next = step == Step.CREATE ? Step.CONFIRM : Step.CHANGE_CONFIRM;
                show(next, next.title);
                break;
            case CONFIRM:
                // A mismatch or a failed save restarts creation with the mismatch title. The next
                // entry then overwrites firstPin.
                if (!pin.equals(firstPin) || !savePin(pin)) {
                    show(Step.CREATE, R.string.pinlock_mismatch);
                } else {
                    lockView.setVisibility(View.GONE);
                    callBackInt.onPinCreated();
                }
                break;
            case ENTER:
                // The key is kept only on success. refreshLock then hides the overlay, or moves on
                // to CHANGE_OLD when a change is pending, before the callback runs.
                byte[] key = keyFor(this, pin);
                if (key == null) {
                    show(Step.ENTER, R.string.pinlock_wrong);
                    callBackInt.onPinFail();
                } else {
                    pinKey = key;
                    state = State.UNLOCKED;
                    refreshLock();
                    callBackInt.onPinSucceed(pin);
                }
                break;
            case CHANGE_OLD:
                if (keyFor(this, pin) == null) {
                    show(Step.CHANGE_OLD, R.string.pinlock_wrong);
                    callBackInt.onPinChangeFail();
                } else {
                    show(Step.CHANGE_NEW, Step.CHANGE_NEW.title);
                }
                break;
            case CHANGE_CONFIRM:
                // A mismatch restarts the whole change from the old PIN, not from the new one.
                if (!pin.equals(firstPin) || !savePin(pin)) {
                    show(Step.CHANGE_OLD, R.string.pinlock_mismatch);
                    callBackInt.onPinChangeFail();
                } else {
                    changePin = false;
                    lockView.setVisibility(View.GONE);
                    callBackInt.onPinChangeSucceed();
                }
                break;
        }
    }

    /** Sets pin as the PIN under a fresh salt, re-encrypting the stored secure values, and unlocks. */
    private boolean savePin(String pin) {
        // Every secure value is decrypted with the current key and encrypted with the new one, in
        // the same editor as the new salt and check, and commit writes them together. An exception
        // before commit returns false and leaves the stored PIN as it was.
        try {
            SharedPreferences prefs = prefs(this);
            // Sixteen random bytes, new on each save, so the same PIN gives a different key after
            // every change.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            byte[] key = deriveKey(pin, salt);
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (entry.getKey().startsWith(VALUE)) {
                    editor.putString(entry.getKey(), seal(key, open(unlockedKey(), (String) entry.getValue())));
                }
            }
            // The salt is stored as Base64 without line breaks, matching the NO_WRAP decode in
            // keyFor.
            editor.putString(SALT, Base64.encodeToString(salt, Base64.NO_WRAP)).putString(CHECK, seal(key, CHECK_CLEAR)).commit();
            pinKey = key;
            state = State.UNLOCKED;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The key of pin, or null when pin is not the PIN: its key must give the check record back. */
    private static byte[] keyFor(Context context, String pin) {
        SharedPreferences prefs = prefs(context);
        try {
            byte[] key = deriveKey(pin, Base64.decode(prefs.getString(SALT, ""), Base64.NO_WRAP));
            // Any exception while deriving or decrypting gives null, as does a decrypted check
            // that differs from CHECK_CLEAR.
            return Arrays.equals(CHECK_CLEAR, open(key, prefs.getString(CHECK, ""))) ? key : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes SHA-256 of the salt followed by the PIN's UTF-8 bytes and keeps the first 16 bytes as
     * the key. The same PIN and salt always give the same key.
     */
    private static byte[] deriveKey(String pin, byte[] salt) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(salt);
        return Arrays.copyOf(sha.digest(pin.getBytes(StandardCharsets.UTF_8)), 16);
    }

    private static byte[] unlockedKey() {
        // The key is null before the first unlock, after logout and after the relock in onStop;
        // callers then get IllegalStateException.
        if (pinKey == null) {
            throw new IllegalStateException("PIN lock is locked");
        }
        return pinKey;
    }

    private static String seal(byte[] key, byte[] clear) throws Exception {
        return Base64.encodeToString(AESCipher.encrypt(key, clear), Base64.NO_WRAP);
    }

    private static byte[] open(byte[] key, String sealed) throws Exception {
        return AESCipher.decrypt(key, Base64.decode(sealed, Base64.NO_WRAP));
    }

    private static SharedPreferences prefs(Context context) {
        // A private preferences file named by PREFS, shared by every instance and by the static
        // methods.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
