/*
 * Stand-in for the Luban image compression library's listener (the library is not served here).
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
