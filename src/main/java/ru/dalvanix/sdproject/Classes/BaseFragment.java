/*
 * Abstract fragment base whose onDestroy only calls the superclass implementation.
 */
package ru.dalvanix.sdproject.Classes;

import androidx.fragment.app.Fragment;

abstract public class BaseFragment extends Fragment {

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
