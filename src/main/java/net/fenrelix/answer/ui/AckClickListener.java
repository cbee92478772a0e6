/*
 * Handles the confirm button of the plain notice dialog that UserChkCallback shows; it keeps that
 * callback and returns false on click.
 */
package net.fenrelix.answer.ui;

import android.view.View;

class AckClickListener implements GameMsgDialog.OnBtnClickListener {
    final UserChkCallback callback;

    AckClickListener(UserChkCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onClick(View view) {
        return false;
    }
}
