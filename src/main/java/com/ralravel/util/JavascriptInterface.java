/*
 * Stores the Context, product id and product detail text given to its constructor. The fields are
 * private and are set only there.
 */
package com.ralravel.util;

import android.content.Context;

public class JavascriptInterface {

    private Context context;
    private String proId;
    private String proDetail;

    public JavascriptInterface(Context context, String proId, String proDetail) {
        this.context = context;
        this.proId = proId;
        this.proDetail = proDetail;
    }

    public void openImage(String img) {
    }

}
