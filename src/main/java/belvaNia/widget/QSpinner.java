/*
 * Extends Spinner so callers can react when its selection popup is cancelled or dismissed. The
 * setters store the listeners, and each performClick attaches them to the popup's AlertDialog,
 * which it finds by reflection on Spinner's own declared fields.
 */
package belvaNia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

import java.lang.reflect.Field;

public class QSpinner extends Spinner {
    // Spinner 선택창(AlertDialog)에 cancel/dismiss 리스너를 붙일 수 있도록 확장

    DialogInterface.OnCancelListener mCancelListener = null;
    DialogInterface.OnDismissListener mDismissListener = null;

    public QSpinner(Context context) {
        super(context);
    }

    public QSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // super.performClick runs first so the popup dialog exists before the field is read. A
        // listener set while the popup is open takes effect only on the next open.
        boolean ret = super.performClick();
        Field alert = null;
        // Spinner 내부의 AlertDialog 필드를 리플렉션으로 찾음
        Field[] fields = Spinner.class.getDeclaredFields();

        for (Field field : fields) {
            if (field.getType().getName().equals(AlertDialog.class.getName())) {
                alert = field;
                break;
            }
        }

        // If no field has type AlertDialog, no listener is attached and false is returned,
        // whatever super reported.
        if (alert == null) return false;

        // Access failures are swallowed, so the popup still shows but without the listeners.
        try {
            alert.setAccessible(true);
            AlertDialog dialog = (AlertDialog) alert.get(this);

            if (mCancelListener != null) {
                dialog.setOnCancelListener(mCancelListener);
            }

            if (mDismissListener != null) {
                dialog.setOnDismissListener(mDismissListener);
            }

        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        return ret;
    }

    /**
     * The empty body means any click listener is ignored rather than passed on to Spinner.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
    }

    public void setOnDialogCancelListener(DialogInterface.OnCancelListener l) {
        mCancelListener = l;
    }

    public void setOnDialogDismissListener(DialogInterface.OnDismissListener l) {
        mDismissListener = l;
    }
}
