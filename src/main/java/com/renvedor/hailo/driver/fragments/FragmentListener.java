/*
 * Callbacks a host activity must implement so these fragments can change the device state and show
 * screens.
 */
package com.renvedor.hailo.driver.fragments;

public interface FragmentListener {

    void showDeviceStateFragment(boolean addStateToBackstack);

    void setDeviceState(int deviceState);

    void showFragmentByID(int newDeviceState, boolean addToBackstack);
}
