package com.garnenix.membersapp.common;

/**
 * Implemented by screens (and fragments) that show a progress dialog while a request runs; the
 * receivers of the result close it again.
 */
public interface SpinnerDialog {
    void OnProgressShow();
    void OnProgressDismiss();
}
