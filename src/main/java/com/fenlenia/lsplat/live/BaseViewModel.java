/*
 * Common ViewModel base for this package's view models; adds nothing.
 */
package com.fenlenia.lsplat.live;

import androidx.lifecycle.ViewModel;

public class BaseViewModel extends ViewModel {
}
