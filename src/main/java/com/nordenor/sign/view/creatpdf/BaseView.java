package com.nordenor.sign.view.creatpdf;

/**
 * Base class that implements this interface must implement methods to keep a reference to the
 * presenter.
 */

public interface BaseView<T> {

    /**
     * Gives the view its presenter of type T to keep.
     */
    void setPresenter(T presenter);

}
