/*
 * Defines the sizing, margin, reset and original-size checks that a zoomable view provides.
 */
package com.nordenor.sign.view.creatpdf.gallery;

public interface IZoomView {

    void setSize(int width, int height);

    void setMargin(int horizontal, int vertical);

    void reset();

    boolean isZoomToOriginalSize();
}
