/* Stand-in for the maker's ad service: a splash or exit ad that can be opened. */
package com.dalsaria.euthenia.ui;

import com.dalsaria.euthenia.manager.OnAdDisplayListener;

public interface IAdContainer {
    void setOnAdDisplayListener(OnAdDisplayListener listener);

    void open();

    void open(boolean showLoading);
}
