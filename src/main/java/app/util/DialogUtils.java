package app.util;

import android.content.Context;
import android.view.View;

import com.belvator.security.suite.R;
import com.belvator.security.suite.utils.StaticUtils;

/**
 * The generic one- and two-button dialogs of StaticUtils, taking string resources. The type picks
 * the title icon: 1 error, 2 info, 3 warning, 4 question.
 */
public class DialogUtils {

    public static void showDialog(Context context, int titleId, int messageId, int type, View.OnClickListener listener) {
        StaticUtils.showGenericDialog_1btn(context, context.getString(titleId), context.getString(messageId), type, listener);
    }

    /**
     * Two buttons: OK runs okListener and Cancel runs cancelListener; either may be null.
     */
    public static void showDialog(Context context, int titleId, int messageId, int type,
                                  View.OnClickListener okListener, View.OnClickListener cancelListener) {
        StaticUtils.showGenericDialog_2btn(context, context.getString(titleId), context.getString(messageId), type, v -> {
            View.OnClickListener listener = v.getId() == R.id.genericDialogBtnOk ? okListener : cancelListener;
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public static void showDialogWithListener(Context context, int titleId, int messageId, int type, View.OnClickListener listener) {
        showDialog(context, titleId, messageId, type, listener);
    }

    public static void showErrorDialog(Context context, int titleId, int messageId, int type) {
        showDialog(context, titleId, messageId, type, null);
    }

    public static void showInfoDialog(Context context, int titleId, int messageId) {
        showDialog(context, titleId, messageId, 2, null);
    }
}
