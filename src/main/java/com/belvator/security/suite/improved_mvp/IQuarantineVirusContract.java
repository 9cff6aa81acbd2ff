/*
 * Pairs the quarantine screen's view with its presenter. The presenter loads, deletes and restores
 * QuarantineItem entries, and the view is told when a load starts, when the list arrives, and
 * which item each delete or restore concerned, with a result code.
 */
package com.belvator.security.suite.improved_mvp;

import com.belvator.security.suite.entities.QuarantineItem;
import com.belvator.security.suite.mvpbase.BaseMvpPresenter;
import com.belvator.security.suite.mvpbase.BaseView;

import java.util.ArrayList;

public interface IQuarantineVirusContract {
    interface View extends BaseView {
        void onLoadQuarantineList();

        void onPostLoadQuarantineList(ArrayList<QuarantineItem> arrQuarantine);

        /**
         * QuarantineVirusPresenter passes 1 for success and -1 for failure, here and in
         * onItemDeleted.
         */
        void onItemRestored(QuarantineItem item, int result);

        void onItemDeleted(QuarantineItem item, int result);
    }

    interface Presenter extends BaseMvpPresenter<View> {
        void loadQuarantineList();

        void deleteQuarantineItem(QuarantineItem item);

        void restoreQuarantineItem(QuarantineItem item);
    }
}
