/*
 * Lets a caller receive results packed into a Bundle through one callback method.
 */
package com.ralravel.util;

import android.os.Bundle;

public interface CallbackBundle {
    public void callback(Bundle bundle);
}
