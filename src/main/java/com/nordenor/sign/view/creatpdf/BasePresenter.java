package com.nordenor.sign.view.creatpdf;

/**
 * Base interface that any class that wants to act as a presenter in the MVP (Model View Presenter)
 * pattern must implement.
 */

public interface BasePresenter {

    /**
     * Called to begin the presenter's work.
     */
    void start();

}
