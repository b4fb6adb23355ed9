/*
 * A ViewModel holding one raw-typed MutableLiveData, created with the model and returned to every
 * caller of getLiveData.
 */
package com.fenmevo.wisdomseal.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CameraSignModel extends ViewModel {
    private MutableLiveData liveData = new MutableLiveData();

    public MutableLiveData getLiveData() {
        return liveData;
    }
}
