/*
 * Handles confirm on the rest notice: it sends the whole activity task to the background rather
 * than finishing it, then returns false.
 */
package net.fenrelix.answer.ui;

import android.view.View;

class MoveToBackClickListener implements GameMsgDialog.OnBtnClickListener {
    final UserChkCallback callback;

    MoveToBackClickListener(UserChkCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onClick(View view) {
        callback.activity.moveTaskToBack(true);
        return false;
    }
}
