/*
 * Callback that reports either a value chosen for a column or a cancellation.
 */
package com.milerix.albuz.widget;

public interface PickerCallback {
	public void onValueSelected(int column, String value);
	public void onCanceled();
}
