package app.activation;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.PopupWindow;

import androidx.appcompat.widget.ListPopupWindow;

import app.ui.TaskRunner;

public final class DispatchingTouchListener implements View.OnTouchListener {

    public final int caseId;
    public final Object target;

    public DispatchingTouchListener(int i, Object obj) {
        this.caseId = i;
        this.target = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(final View view, MotionEvent motionEvent) {
        switch (this.caseId) {
            case 0:
                new Thread(new TaskRunner(16, this)).start();
                return false;
            case 1:
                if (((Checkable) view).isChecked()) {
                    return ((GestureDetector) this.target).onTouchEvent(motionEvent);
                }
                return false;
            default:
                int actionMasked = motionEvent.getAction();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                ListPopupWindow listPopupWindow = (ListPopupWindow) this.target;
                if (actionMasked != 0) {
                    if (actionMasked == 1) {
                        listPopupWindow.v.removeCallbacks(listPopupWindow.r_3);
                    }
                } else {
                    PopupWindow popupWindow = listPopupWindow.z;
                    if (popupWindow != null && popupWindow.isShowing() && x >= 0 && x < listPopupWindow.z.getWidth() && y >= 0 && y < listPopupWindow.z.getHeight()) {
                        listPopupWindow.v.postDelayed(listPopupWindow.r_3, 250L);
                        return false;
                    }
                }
                return false;
        }
    }
}
